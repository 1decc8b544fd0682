/*
 * Reads every Command element of the file and sends each trimmed, non-empty text to
 * AppState.audiometer in document order.
 */
package unnamed;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.NodeList;

/**
 * Sends the transducer commands of TransducerCommands.xml (working directory), for example
 * {@code <TransducerCommands><Command>&lt;SK1&gt;</Command></TransducerCommands>}, to the box in
 * file order; MainWindow then reloads the box's transducers.
 */
public final class TransducerCommandLoader {

    public static void loadTransducerCommands() throws Exception {
        // Parsing finishes before anything is sent, so a missing or malformed file sends no
        // command and the exception reaches the caller.
        NodeList commands = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new File("TransducerCommands.xml")).getElementsByTagName("Command");
        for (int i = 0; i < commands.getLength(); i++) {
            String command = commands.item(i).getTextContent().trim();
            if (!command.isEmpty()) AppState.audiometer.send(command);
        }
    }
}
