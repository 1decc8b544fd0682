/*
 * Builds bracketed device commands of the form "<XXa,b>", where the two comma-separated fields
 * address the two channels, and sends them through AppState.audiometer or
 * TeleaudiologyController.sendCommand. Most builders pick the fields from a mode value: 2
 * addresses the second field, 3 fills both, and 1 (often also any other value) addresses the
 * first, with "S" or "0" in the unused field. applyConfig and applyStep put one full command
 * string together from a DeviceSettings, using the private helpers for channel selection, output,
 * frequency, level and gate, and send it in a single call. Errors are handled in one of three
 * ways: shown in a modal error dialog, rethrown unchecked, or passed on through @SneakyThrows. The
 * instance fields and constructor hold only a button code and two times.
 */
package unnamed;

import javax.swing.JOptionPane;

import lombok.SneakyThrows;

public final class DeviceCommands
{
    public int kind;
    public long startTime;
    public long endTime;
    /**
     * The constructor does not set this, so it stays 0.0 until assigned.
     */
    public double amplitude;

    //Reset gate and pulse on both channels
    public static void resetSignal(boolean reset)
    {
        try
        {
            // resetSignal(true) sends "<SG0,0><SP0,0><SW0>"; with false, the "<SW0>" part is left
            // off.
            TeleaudiologyController.sendCommand("<SG0,0><SP0,0>" +
                    (reset ? "<SW0>" : ""));
        }
        catch (Exception e)
        {
            // Failures are not propagated; they show a modal error dialog whose title comes from
            // the localized messages.
            JOptionPane.showMessageDialog(null, e.getMessage(), AppConfig.getInstance().messages.getString("error"), JOptionPane.ERROR_MESSAGE);
        }
    }

    public static void resetChannel(int channelMode, boolean switchOff)
    {
        try
        {
            // channelMode 1 zeroes the first field with "SP", and 2 zeroes the second with "SR".
            // Any other value falls back to resetSignal, which zeroes both fields and handles its
            // own errors.
            if (channelMode == 1)
                TeleaudiologyController.sendCommand("<SG0,S><SP0,0>" + (switchOff ? "<SW0>" : ""));
            else if (channelMode == 2)
                TeleaudiologyController.sendCommand("<SGS,0><SR0,0>" + (switchOff ? "<SW0>" : ""));
            else
                resetSignal(switchOff);
        }
        catch (Exception e)
        {
            JOptionPane.showMessageDialog(null, e.getMessage(), AppConfig.getInstance().messages.getString("error"), JOptionPane.ERROR_MESSAGE);
        }
    }

    public static void muteChannel(int channelMode)
    {
        try
        {
            // channelMode 2 zeroes gate, output and level in the first field, and channelMode 1 in
            // the second; other values send nothing.
            if (channelMode == 2)
                TeleaudiologyController.sendCommand("<SG0,S><SO0,S><SL0,S>");
            else if (channelMode == 1)
                TeleaudiologyController.sendCommand("<SGS,0><SOS,0><SLS,0>");
        }
        catch (Exception e)
        {
            JOptionPane.showMessageDialog(null, e.getMessage(), AppConfig.getInstance().messages.getString("error"), JOptionPane.ERROR_MESSAGE);
        }
    }

    //Reset the channel
    public static void resetDevice()
    {
        try
        {
            // Sent straight to the audiometer, not through TeleaudiologyController.
            AppState.audiometer.send("<SI0,0><SG0,0>");
        }
        catch (Exception e)
        {
            JOptionPane.showMessageDialog(null, e.getMessage(), AppConfig.getInstance().messages.getString("error"), JOptionPane.ERROR_MESSAGE);
        }
    }

    public static void setFilterBand(int channelMode, int bandWidth)
    {
        // channelMode 3 fills both fields, 1 only the first, and anything else only the second;
        // for example, setFilterBand(1, 2) gives "<FB2,0>".
        String command = (channelMode == 3) ? "<FB" + bandWidth + "," + bandWidth + ">" :
                (channelMode == 1) ? "<FB" + bandWidth + ",0>" :
                        "<FB0," + bandWidth + ">";

        try
        {
            AppState.audiometer.send(command);
        }
        catch (Exception e)
        {
            // Failures are rethrown unchecked instead of shown in a dialog.
            throw new RuntimeException(e);
        }
    }

    public static void resetFilter()
    {
        try
        {
            AppState.audiometer.send("<FB0,0>");
        }
        catch (Exception e)
        {
            throw new RuntimeException(e);
        }
    }

    //set the output to the specified channel and level
    public static void configureOutput(int level, int channel, int mode)
    {
        try
        {
            // Example: configureOutput(40, 2, 1) builds "<SI2,0><SO4,0><SL40,40><SG1,1>".
            String command = (mode == 3) ? "<SI2,2>" :
                    (mode == 1) ? "<SI2,0>" :
                            "<SI0,2>";

            // For channel 1 the output code depends on the global AppState.settings.outputMode, not the
            // mode argument. Channels other than 1, 2 and 3 add no output part.
            if (channel == 1)
            {
                // outputMode 1 uses output code 1, and every other outputMode uses code 2.
                if (AppState.settings.outputMode == 1)
                    command += (mode == 3) ? "<SO1,1>" :
                            (mode == 1) ? "<SO1,0>" :
                                    "<SO0,1>";
                else
                    command += (mode == 3) ? "<SO2,2>" :
                            (mode == 1) ? "<SO2,0>" :
                                    "<SO0,2>";
            }
            else if (channel == 3)
            {
                // Channel 3 ignores mode and always leaves "S" in the second field.
                command += "<SO3,S>";
            }
            else if (channel == 2)
            {
                command += (mode == 3) ? "<SO4,4>" :
                        (mode == 1) ? "<SO4,0>" :
                                "<SO0,4>";
            }

            // The level goes into both fields whatever the mode.
            command += "<SL" + level + "," + level + ">";

            // The gate is opened on both fields last, after routing and level are in the string.
            command += "<SG1,1>";

            AppState.audiometer.send(command);
        }
        catch (Exception e)
        {
            JOptionPane.showMessageDialog(null, e.getMessage(), AppConfig.getInstance().messages.getString("error"), JOptionPane.ERROR_MESSAGE);
        }
    }

    //set the limits of the output signal
    public static void setSignalLimits(int arg1, int arg2)
    {
        // Without a try block, any send failure reaches the caller; arg1 fills the first level
        // field and arg2 the second.
        String command = "<SI2,2>";

        command += "<SL" + arg1 + "," + arg2 + ">";

        AppState.audiometer.send(command);
    }

    //Set the new settings of the channel.
    @SneakyThrows
    public static void applyConfig(DeviceSettings settings)
    {
        // The string starts by closing the gate on the selected fields and ends by opening it
        // again at the send, so every setting in between is applied with the gate closed.
        String command = gateCommand(settings, false) + channelSelect(settings);

        // Bone settings use fixed input and output codes: with secondaryOutput, outputChannel goes
        // into the field set by mode; without it, only modes 1 and other are told apart. Only
        // non-bone settings call outputCommand; for example, mode 2, deviceType 1 and
        // outputChannel 2 give "<SIS,1><SOS,2>".
        command +=
                settings.isBone ?
                        settings.secondaryOutput ?
                                settings.mode == 2 ? "<SI3,1><SO" + settings.outputChannel + ",3>" :
                                        "<SI3,1><SO3," + settings.outputChannel + ">" :
                                (settings.mode == 1) ? "<SI1,0><SO3,0>" :
                                        "<SI1,1><SO0,3>" :
                        (settings.mode == 3 ? "<SI1,1>" :
                                settings.mode == 2 ? "<SIS,1>" :
                                        "<SI1,S>") + outputCommand(settings);

        command += frequencyCommand(settings.frequency, settings.mode);

        // Type 1 adds nothing and type 2 adds width and interval. Type 3 adds the pulse range, as
        // "SP" in mode 1 and "SR" otherwise. Any other value, including the default -1, throws
        // before anything is sent.
        switch (settings.signalType)
        {
            case 1:
                break;

            case 2:
                command += "<SW" + settings.width + "," + settings.interval + ">";
                break;

            case 3:

                command += (settings.mode == 1) ? "<SP" + settings.pulseStart + "," + settings.pulseEnd + ">" :
                        "<SR" + settings.pulseStart + "," + settings.pulseEnd + ">";

                break;

            default:
                throw new Exception("IOUtil: Illegal Signal Type (db): " + settings.signalType);
        }

        // A nonzero gain takes the place of the level calculation; only a gain of exactly 0 uses
        // levelCommand.
        command += (settings.gain != 0) ? gainCommand(settings) : levelCommand(settings);

        TeleaudiologyController.sendCommand(command + gateCommand(settings, true));
    }

    //Set the new settings of the channel.
    @SneakyThrows
    public static void applyStep(DeviceSettings settings, int step)
    {
        // Unlike applyConfig, there is no leading gate-close part here.
        String command = channelSelect(settings);

        // one-channel devices are configured per step, all others per channel mode
        if (settings.deviceType == 1)
        {
            // Only steps 0, 1 and 2 are handled; any other step appends the literal "???" and the
            // command is still sent.
            switch (step)
            {
                case 0:

                    String detail0 = "";

                    if (settings.isBone)
                    {
                        if (settings.secondaryOutput)
                            detail0 += settings.mode == 2 ? "<SI3,4><SO" + settings.outputChannel + ",3>" : "<SI3,4><SO3," + settings.outputChannel + ">";
                        else
                            detail0 += settings.mode == 2 ? "<SI0,4><SO0,3>" : "<SI3,0><SO3,0>";

                        // Step 0 always uses 9000 as the frequency, whatever settings.frequency
                        // is.
                        detail0 += frequencyCommand(9000, settings.mode);
                    }
                    else
                    {
                        // Both branches append the same input code: "<SI3,S>" for mode 1,
                        // "<SIS,4>" for mode 2, and "<SI3,4>" otherwise.
                        if (settings.secondaryOutput)
                            detail0 += settings.mode == 1 ? "<SI3,S>" :
                                    settings.mode == 2 ? "<SIS,4>" : "<SI3,4>";
                        else
                            detail0 +=
                                    settings.mode == 1 ? "<SI3,S>" :
                                            settings.mode == 2 ? "<SIS,4>" : "<SI3,4>";

                        detail0 += outputCommand(settings);
                        detail0 += frequencyCommand(9000, settings.mode);
                    }

                    command += detail0;

                    break;

                case 1:

                    String detail1 = "";

                    if (settings.isBone)
                    {
                        // In mode 1, secondarySignal chooses "<SI4,S>" over "<SI3,S>"; in other
                        // modes both cases give "<SIS,4>".
                        if (settings.secondarySignal)
                        {
                            if (settings.mode == 1)
                            {
                                detail1 += "<SI4,S>";

                                detail1 += "<SO" + settings.outputChannel + ",S>";
                            }
                            else
                            {
                                detail1 += "<SIS,4>";

                                detail1 += "<SOS," + settings.outputChannel + ">";
                            }
                        }
                        else
                        {
                            if (settings.mode == 1)
                            {
                                detail1 += "<SI3,S>";

                                detail1 += "<SO" + settings.outputChannel + ",S>";
                            }
                            else
                            {
                                detail1 += "<SIS,4>";

                                detail1 += "<SOS," + settings.outputChannel + ">";
                            }
                        }
                    }
                    else
                    {
                        detail1 += (settings.mode == 1) ? "<SI3,S>" :
                                (settings.mode == 2) ? "<SIS,4>" : "<SI3,4>";

                        detail1 += outputCommand(settings);
                    }

                    int freq = 0;

                    switch (settings.soundCard)
                    {
                        case 4: // only listed frequencies are accepted

                            // Each listed value maps to itself, so 1500 becomes 1500 while an
                            // unlisted value such as 1250 throws and nothing is sent.
                            switch (settings.frequency)
                            {
                                case 125:
                                    freq = 125;
                                    break;

                                case 250:
                                    freq = 250;
                                    break;

                                case 500:
                                    freq = 500;
                                    break;

                                case 750:
                                    freq = 750;
                                    break;

                                case 1000:
                                    freq = 1000;
                                    break;

                                case 1500:
                                    freq = 1500;
                                    break;

                                case 2000:
                                    freq = 2000;
                                    break;

                                case 3000:
                                    freq = 3000;
                                    break;

                                case 4000:
                                    freq = 4000;
                                    break;

                                case 6000:
                                    freq = 6000;
                                    break;

                                case 8000:
                                    freq = 8000;
                                    break;
                                default:
                                    throw new Exception("IOUtil: Sound card: " + settings.soundCard + " " + settings.frequency);
                            }

                            detail1 += frequencyCommand(freq, settings.mode);

                            break;

                        // Sound cards 5, 6 and 7 ignore settings.frequency and use the fixed
                        // values 11000, 10000 and 9000; any other card throws.
                        case 5:

                            detail1 += frequencyCommand(11000, settings.mode);

                            break;

                        case 6:

                            detail1 += frequencyCommand(10000, settings.mode);

                            break;

                        case 7:

                            detail1 += frequencyCommand(9000, settings.mode);

                            break;

                        default:

                            throw new Exception("IOUtil: Sound card: " + settings.soundCard + " " + settings.frequency);
                    }

                    command += detail1;

                    break;

                case 2:

                    String detail2 = "";

                    System.out.println("isBone: " + settings.isBone);

                    if (settings.isBone)
                    {
                        // The bone secondary-output case here puts the literal output 1 in the
                        // command, not settings.outputChannel.
                        if (settings.secondaryOutput)
                            detail2 += (settings.mode == 2) ? "<SI3,4><SO1,3>" : "<SI3,4><SO3,1>";
                        else
                            detail2 += (settings.mode == 2) ? "<SI0,4><SO0,3>" : "<SI3,0><SO3,0>";
                    }
                    else
                    {
                        detail2 += (settings.mode == 1) ? "<SI3,S>" :
                                (settings.mode == 2) ? "<SIS,4>" : "<SI3,4>";

                        detail2 += outputCommand(settings);
                    }

                    // This switch has no default, so unlisted sound cards add no frequency part
                    // and do not throw, unlike step 1.
                    switch (settings.soundCard)
                    {
                        case 4: // matching frequency

                            detail2 += frequencyCommand(settings.frequency, settings.mode);

                            break;

                        case 5:

                            detail2 += frequencyCommand(11000, settings.mode);

                            break;

                        case 6:

                            detail2 += frequencyCommand(10000, settings.mode);

                            break;

                        case 7:

                            detail2 += frequencyCommand(9000, settings.mode);

                            break;
                    }

                    command += detail2;

                    break;

                default:
                    command += "???";

                    break;
            }
        }
        else
        {
            // channelMode 0 and 1 build the same string; 2 and 3 use input code 5 in the first or
            // second field. All are followed by the fixed 9000 frequency, and any other
            // channelMode throws.
            switch (settings.channelMode)
            {
                case 0:

                    command += "<SI3,4>" + outputCommand(settings) + maxFrequencyCommand();

                    break;

                case 1:

                    command += "<SI3,4>" + outputCommand(settings) + maxFrequencyCommand();

                    break;

                case 2:

                    command += "<SI5,S>" + outputCommand(settings) + maxFrequencyCommand();

                    break;

                case 3:

                    command += "<SIS,5>" + outputCommand(settings) + maxFrequencyCommand();

                    break;

                default:
                    throw new Exception("IOUtil: Two Channel Command: " + settings.channelMode);
            }
        }

        command += (settings.gain != 0) ? gainCommand(settings) : levelCommand(settings);

        TeleaudiologyController.sendCommand(command + gateCommand(settings, true));
    }

    private static String channelSelect(DeviceSettings settings)
    {
        // Outside tele mode with a nonzero audioMode, channel selection is "<SK0,0>". Otherwise
        // the 1-based indices of name and label are used, so indices 0 and 2 give "<SK1,3>".
        return AppState.audioMode != 0 && !AppState.teleMode ? "<SK0,0>" :
                "<SK" + (AudiogramHelper.deviceIndex(settings.name) + 1) + "," + (AudiogramHelper.deviceIndex(settings.label) + 1) + ">";
    }

    public static void sendCalibration(DeviceSettings settings)
    {
        String command = channelSelect(settings);

        command += frequencyCommand(settings.frequency, settings.mode);

        // isBone is checked before mode and puts the offset in both fields; non-bone mode 1 uses
        // the first field and mode 2 the second, while other modes add no calibration part.
        if (settings.isBone)
            command += "<CD0," + settings.offset + "," + settings.offset + ">";
        else if (settings.mode == 1)
            command += "<CD0," + settings.offset + ",0>";
        else if (settings.mode == 2)
            command += "<CD0,0," + settings.offset + ">";

        AppState.audiometer.send(command);

        // After sending directly, gate and pulse are zeroed on both channels, without "<SW0>".
        resetSignal(false);
    }

    public static void setOutputMode(int mode)
    {
        try
        {
            // Mode 0 gives output code 1, 1 gives code 2, and 2 gives code 4 on both fields; other
            // modes send nothing.
            switch (mode)
            {
                case 0:
                {
                    TeleaudiologyController.sendCommand("<SO1,1>");
                    break;
                }
                case 1:
                {
                    TeleaudiologyController.sendCommand("<SO2,2>");
                    break;
                }
                case 2:
                {
                    TeleaudiologyController.sendCommand("<SO4,4>");
                    break;
                }
            }
        }
        catch (Exception e)
        {
            JOptionPane.showMessageDialog(null, e.getMessage(), AppConfig.getInstance().messages.getString("error"), JOptionPane.ERROR_MESSAGE);
        }
    }

    //send the command to set the output channel
    private static String outputCommand(DeviceSettings settings)
    {
        // DeviceType 1 puts "S" in the unused field, and other device types put "0"; for example,
        // mode 2, deviceType 0 and outputChannel 3 give "<SO0,3>". Mode 3 and other values fill
        // both fields.
        if (settings.mode == 1)
        {
            return (settings.deviceType == 1) ? "<SO" + settings.outputChannel + ",S>" : "<SO" + settings.outputChannel + ",0>";
        }
        else
        {
            if (settings.mode == 2)
                return (settings.deviceType == 1) ? "<SOS," + settings.outputChannel + ">" : "<SO0," + settings.outputChannel + ">";
        }

        return "<SO" + settings.outputChannel + "," + settings.outputChannel + ">";
    }

    //send the command to set the output level
    private static String levelCommand(DeviceSettings settings)
    {
        if (settings.deviceType == 1)
        {
            // Offset is added and the sum floored at -7.5. Because it is a double, it prints with
            // a decimal point: lowLevel 20 and offset 2.5 in mode 1 give "<SL22.5,S>", and a sum
            // of -10 gives "<SL-7.5,S>".
            double level = settings.lowLevel + settings.offset;

            if (level < -7.5) level = -7.5;

            return (settings.mode == 3) ? "<SL" + level + "," + level + ">" : (settings.mode == 2) ? "<SLS," + level + ">" : "<SL" + level + ",S>";
        }
        else
        {
            // Other device types use neither offset nor floor; channelMode 1 puts highLevel first,
            // so low 10 and high 40 give "<SL40.0,10.0>".
            return settings.channelMode == 1 ? "<SL" + settings.highLevel + "," + settings.lowLevel + ">" : "<SL" + settings.lowLevel + "," + settings.highLevel + ">";
        }
    }

    private static String gainCommand(DeviceSettings settings)
    {
        double level = settings.gain;

        // Uses the same -7.5 floor and field layout as the deviceType 1 level branch.
        if (level < -7.5) level = -7.5;

        return (settings.mode == 3) ? "<SL" + level + "," + level + ">" : (settings.mode == 2) ? "<SLS," + level + ">" : "<SL" + level + ",S>";
    }

    //send the command to set the frequency
    public static String frequencyCommand(int frequency, int channelMode)
    {
        // Example: frequencyCommand(1000, 2) returns "<SFS,1000>".
        return (channelMode == 1) ? "<SF" + frequency + ",S>" : (channelMode == 2) ? "<SFS," + frequency + ">" : "<SF" + frequency + "," + frequency + ">";
    }

    private static String maxFrequencyCommand()
    {
        int fr = 9000;

        return "<SF" + fr + "," + fr + ">";
    }

    //send the command to turn on/off the output channel gate
    private static String gateCommand(DeviceSettings settings, boolean on)
    {
        // Mode 3 sets both fields and mode 2 the second; every other mode sets the first, so
        // on=true in mode 1 gives "<SG1,S>".
        return (settings.mode == 3) ? "<SG" + (on ? "1" : "0") + "," + (on ? "1" : "0") + ">" :
                (settings.mode == 2) ? "<SGS," + (on ? "1" : "0") + ">" : "<SG" + (on ? "1" : "0") + ",S>";
    }

    public static int readErrorCount()
    {
        try
        {
            // Non-digits are stripped and "0" is put in front, so an empty or digit-free reply
            // parses as 0 and "E12" parses as 12. A digit run too long for int throws, which leads
            // to the dialog and a return of 0.
            return Integer.parseInt("0" + AppState.audiometer.query("<RE>").replaceAll("[^\\d]", ""));
        }
        catch (Exception e)
        {
            JOptionPane.showMessageDialog(null, e.getMessage(), AppConfig.getInstance().messages.getString("error"), JOptionPane.ERROR_MESSAGE);

            return 0;
        }
    }

    public static void setTone(String filename)
    {
        // Sent as two separate writes: the tone file name first, then the date string from
        // AudiogramHelper.todayString().
        AppState.audiometer.send("<ST" + filename + ">");
        AppState.audiometer.send("<SD" + AudiogramHelper.todayString() + ">");
    }

    public static String readStatus()
    {
        try
        {
            return AppState.audiometer.query("<RT>");
        }
        catch (Exception e)
        {
            // Failures give an empty string without a dialog, the same as a reply in non-hardware
            // mode.
            return "";
        }
    }

    public static String readDiagnostic()
    {
        try
        {
            return AppState.audiometer.query("<RD>");
        }
        catch (Exception e)
        {
            return "";
        }
    }

    public static void setOutputRouting(int out1, int out2, int deviceType)
    {
        String command;

        // Device types 0 to 2 share one expression and differ only through routingCode; type 3 is
        // fixed to "<SO3,3>", and any other type sends "<SO0,0>".
        switch (deviceType)
        {
            case 0:
            {
                command = "<SO" + routingCode(out1, deviceType) + "," + routingCode(out2, deviceType) + ">";
                break;
            }
            case 1:
            {
                command = "<SO" + routingCode(out1, deviceType) + "," + routingCode(out2, deviceType) + ">";
                break;
            }
            case 2:
            {
                command = "<SO" + routingCode(out1, deviceType) + "," + routingCode(out2, deviceType) + ">";
                break;
            }
            case 3:
            {
                command = "<SO3,3>";
                break;
            }
            default:
            {
                command = "<SO0,0>";
            }
        }

        try
        {
            TeleaudiologyController.sendCommand(command);
        }
        catch (Exception e)
        {
            JOptionPane.showMessageDialog(null, e.getMessage(), AppConfig.getInstance().messages.getString("error"), JOptionPane.ERROR_MESSAGE);
        }
    }

    private static String routingCode(int channel, int deviceType)
    {
        // Channel 0 gives "0", channel 1 a code chosen by deviceType, and any other channel "S";
        // for example, setOutputRouting(1, 2, 1) sends "<SO2,S>".
        if (channel == 0) return "0";

        if (channel == 1)
        {
            switch (deviceType)
            {
                case 0:
                    return "1";

                case 1:
                    return "2";

                case 2:
                    return "4";

                case 3:
                    return "3";

                default:
                    return "1";
            }
        }

        return "S";
    }

    public static boolean matchesModel(int index)
    {
        // The index must be within supportedModels(); in tele mode that array is empty, so any
        // index throws ArrayIndexOutOfBoundsException.
        return supportedModels()[index].equalsIgnoreCase(AppConfig.getInstance().boneTransducer);
    }

    public static boolean isSupportedModel(int index)
    {
        // The comparison ignores case against the free-field label, "IP30" and "EARTONE 3A".
        return supportedModels()[index].equalsIgnoreCase(UiConstants.freeFieldLabel) ||
                supportedModels()[index].equalsIgnoreCase("IP30") ||
                supportedModels()[index].equalsIgnoreCase("EARTONE 3A");
    }

    public static String[] supportedModels()
    {
        // Tele mode gives an empty list and a nonzero audioMode gives the fixed STANDARD_MODELS
        // array itself; otherwise the names come from the data store.
        return AppState.teleMode ?
                new String[]{} : AppState.audioMode != 0 ?
                STANDARD_MODELS :
                AppState.dataStore.getTransducerNames();
    }

    /**
     * The transducer models listed without a box.
     */
    static final String[] STANDARD_MODELS = {"TDH39", "TDH49", "TDH50", "DD45", "DD65v2", "HOLM8103", "EARTONE 3A", "AMC493B", "IP30", "HDA300"};

    /**
     * Stores the button code and two times; amplitude is left at its default.
     */
    public DeviceCommands(int buttonCode, long arg0, long arg1)
    {
        this.kind = buttonCode;
        this.startTime = arg0;
        this.endTime = arg1;
    }

}
