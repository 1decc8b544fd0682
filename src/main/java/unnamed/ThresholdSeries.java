/*
 * Presents the result of an automated hearing test and keeps per-ear result lists. showResult
 * renders the audiogram into a modal dialog and may email it from a background thread. It then
 * gets a bearer token from fetchToken, uploads patient details through a GET request and reports
 * the outcome in a second dialog. restart saves the current test record and resets the shared
 * session before reopening the startup dialog. Instances hold a Measurement list kept in sorted
 * order, so the add methods can find entries with binary search.
 */
package unnamed;

import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.Properties;
import java.util.ResourceBundle;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.imageio.ImageIO;
import javax.mail.Message.RecipientType;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.message.BasicHeader;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public final class ThresholdSeries {
    public final int ear;
    public final int session;
    /**
     * Kept sorted by Measurement's natural order, which addResult and addResults need for
     * Collections.binarySearch; clearResults and removeResult may swap in a new list object, so
     * references taken earlier can go stale.
     */
    public ArrayList<Measurement> results;

    /**
     * Both branches fall through to the referral upload. Only the hearing-loss branch shows the
     * custom buttons and may send the email, so with noHearingLoss true the contact flag always
     * uploads as N.
     */
    public static void showResult(boolean noHearingLoss) {
        // A one-element array lets the button lambda set a flag that the upload code reads after
        // the modal dialog closes.
        boolean[] contactClicked = new boolean[1]; // holder for closure assignment
        final JLabel label;
        (label = new JLabel()).setIcon(new ImageIcon(renderChart()));
        label.setFont(new Font("Tahoma", Font.BOLD, 18));
        label.setHorizontalTextPosition(SwingConstants.CENTER);
        label.setVerticalTextPosition(SwingConstants.TOP);

        ResourceBundle messages = AppConfig.getInstance().messages;

        if (noHearingLoss) {
            label.setText(messages.getString("auto_no_hearing_loss"));
            JOptionPane.showMessageDialog(null, label, messages.getString("information"), JOptionPane.INFORMATION_MESSAGE);
        } else {
            label.setText(messages.getString("auto_hearing_loss"));

            // build the pane directly so its button texts can be customised
            int optionType = JOptionPane.YES_NO_OPTION;
            final JOptionPane pane = new JOptionPane(label,
                    JOptionPane.INFORMATION_MESSAGE, optionType);

            // Relies on the option pane's second child being its button panel and that panel's
            // first child being the yes button; the casts fail if the layout differs.
            JPanel bPane = (JPanel)pane.getComponent(1);

            JButton button = (JButton)bPane.getComponent(0);
            // In kiosk mode the yes button becomes a contact request that records the choice;
            // otherwise it is hidden, so only the done button remains.
            if(AppConfig.getInstance().kiosk) {
                button.setText(messages.getString("auto_contact"));
                button.setFont(new Font("Tahoma", Font.BOLD, 18));
                button.validate();
                button.addActionListener(e -> {
                    contactClicked[0] = true;
                });
            } else button.setVisible(false);

            button = (JButton)bPane.getComponent(1);
            button.setText(messages.getString("auto_done"));
            button.setFont(new Font("Tahoma", Font.BOLD, 18));
            button.validate();

            final String TITLE = messages.getString("information");
            // createDialog returns a modal dialog, so setVisible blocks until the user closes it
            // and contactClicked is settled by the time it is read.
            JDialog dialog = pane.createDialog(null, TITLE);
            dialog.setVisible(true);

            // Captured on this thread before the mail thread starts, so the email uses the values
            // present when the dialog closed.
            String EMAIL = AppState.session.email;
            String NAME = AppState.session.firstName + " " + AppState.session.lastName;
            final BufferedImage GRAPH = renderChart();

            // send email
            if(AppState.settings.autoEmail) {
                (new Thread(() -> {
                    // These are the JVM-wide system properties, so keys set here persist into
                    // later sends.
                    Properties props = System.getProperties();
                    final String HOST = AppState.settings.autoSmtpServer;
                    final String PORT = AppState.settings.autoSmtpPort;
                    final String USER = AppState.settings.autoUser;
                    props.put("mail.smtp.host", HOST);
                    props.put("mail.smtp.port", PORT);
                    props.put("mail.smtp.auth", "true");
                    // Security keys from an earlier send are removed first so that switching
                    // between SSL, TLS and neither takes effect. Any autoSecurity value other than
                    // SSL or TLS leaves both options unset.
                    props.remove("mail.smtp.socketFactory.class");
                    props.remove("mail.smtp.starttls.enable");
                    props.remove("mail.smtp.ssl.protocols");
                    if(AppState.settings.autoSecurity.equals("SSL")) {
                        props.put("mail.smtp.socketFactory.class", "javax.net.ssl.SSLSocketFactory");
                    } else if(AppState.settings.autoSecurity.equals("TLS")) {
                        props.put("mail.smtp.starttls.enable","true");
                    }

                    Session mailSession;

                    // Because mail.smtp.auth is true, the session asks MailAuthenticator for the
                    // configured user and password.
                    mailSession = Session.getInstance(props, new MailAuthenticator());

                    ResourceBundle mailMessages = AppConfig.getInstance().messages;

                    try{
                        MimeMessage message = new MimeMessage(mailSession);
                        message.setFrom(new InternetAddress(USER));
                        message.addRecipient(RecipientType.TO, new InternetAddress(EMAIL));
                        message.setSubject(MessageFormat.format(mailMessages.getString("auto_email_subject"), NAME));

                        // Starts empty; any failure while loading or encoding the logo is
                        // swallowed, and the inline logo part is then sent with zero bytes.
                        byte[] logo = new byte[0];
                        try {
                            // convert logo icon to byte array
                            Image image = AudiogramHelper.loadScaledImage(AppState.settings.companyLogoFile, ImageObserver.WIDTH + ImageObserver.HEIGHT);

                            var bi = new BufferedImage(image.getWidth(null), image.getHeight(null), BufferedImage.TYPE_INT_ARGB);
                            Graphics2D grph = bi.createGraphics();
                            grph.drawImage(image, 0, 0, null);
                            grph.dispose();

                            // encode the image as PNG
                            ByteArrayOutputStream os = new ByteArrayOutputStream();
                            ImageIO.write(bi, "png", os);
                            os.flush();
                            logo = os.toByteArray();
                            os.close();
                        } catch (Exception e3) {
                        }

                        // The chart follows the same rule: an encoding failure leaves an empty
                        // image part rather than aborting the email.
                        byte[] graph = new byte[0];
                        try {
                            // convert graph to byte array
                            ByteArrayOutputStream os = new ByteArrayOutputStream();
                            ImageIO.write(GRAPH, "png", os);
                            os.flush();
                            graph = os.toByteArray();
                            os.close();
                        } catch (Exception e3) {
                        }

                        // The cid:logo reference here and cid:graph below resolve to the body
                        // parts whose Content-ID headers are <logo> and <graph>.
                        final String HEADER = "<table width='100%'><tr><th><img src='cid:logo'></th></tr></table><br><font size='3'>";

                        final String APP = "Clearwave Audiology";

                        // Body text comes from the localized bundle, with MessageFormat filling
                        // the placeholders. Body 1 gets the patient name and body 7 the
                        // application name. Body 2 gets the company name and today's date,
                        // formatted by the pattern MMMMM d, yyyy so the month is spelled out.
                        final String HTML =
                                HEADER +
                                MessageFormat.format(mailMessages.getString("auto_email_body_1"), NAME) + "<br>" +
                                MessageFormat.format(mailMessages.getString("auto_email_body_2"),
                                        AppState.settings.companyName,
                                        (new SimpleDateFormat("MMMMM d, yyyy")).format(new Date())) + ".<br>" +
                                "<br>" +
                                mailMessages.getString("auto_email_body_3") + "<br>" +
                                "<br>" +
                                "<table width='100%'><tr><th><img width='400px' src='cid:graph'></th></tr></table><br>" +
                                "<B>" + mailMessages.getString("auto_email_body_4") + "</B><br>" +
                                mailMessages.getString("auto_email_body_5") + "<br>" +
                                "<br>" +
                                mailMessages.getString("auto_email_body_6") + "<br>" +
                                "<br>" +
                                MessageFormat.format(mailMessages.getString("auto_email_body_7"), APP) + "</font>" + "<br>" +
                                "<br>" +
                                "<table width='100%'><tr><th>" + AppState.settings.companyName + "</th></tr>" +
                                "<tr><td align='center'>" + AppState.settings.companyAddress + "</th></tr>" +
                                "<tr><td align='center'>" + AppState.settings.companyPhone + "</th></tr>" +
                                "<tr><td align='center'>" + AppState.settings.companyWebsite + "</th></tr></table>";

                        // The related subtype groups the HTML with its inline images so the cid
                        // references can be resolved within the same message.
                        MimeMultipart multipart = new MimeMultipart("related");
                        MimeBodyPart messageBodyPart = new MimeBodyPart();
                        messageBodyPart.setContent(HTML, "text/html");
                        multipart.addBodyPart(messageBodyPart);

                        messageBodyPart = new MimeBodyPart();
                        DataSource fds = new javax.mail.util.ByteArrayDataSource(logo, "image/png");
                        messageBodyPart.setDataHandler(new DataHandler(fds));
                        messageBodyPart.setHeader("Content-ID", "<logo>");
                        messageBodyPart.setDisposition(javax.mail.Part.INLINE);
                        multipart.addBodyPart(messageBodyPart);

                        messageBodyPart = new MimeBodyPart();
                        fds = new javax.mail.util.ByteArrayDataSource(graph, "image/png");

                        messageBodyPart.setDataHandler(new DataHandler(fds));
                        messageBodyPart.setHeader("Content-ID", "<graph>");
                        messageBodyPart.setDisposition(javax.mail.Part.INLINE);
                        messageBodyPart.setFileName("graph.png");
                        multipart.addBodyPart(messageBodyPart);

                        message.setContent(multipart);

                        // Delivery errors are only printed to standard output; the user is not
                        // told and no retry happens.
                        Transport.send(message);
                    } catch (MessagingException msgEx) {
                        System.out.println("Sending email failed: " + msgEx.getMessage());
                    }
                })).start();
            }
        }

        // The upload runs on the calling thread after the dialog, so the final message appears
        // only once the HTTP calls finish or fail.
        var client = HttpClientBuilder.create().build();
        // fetchToken yields an empty string on failure, and the request is then still sent with an
        // empty bearer token.
        var token = fetchToken(client);

        String resultMessage;

        // Patient, session and right-side measurement fields are joined with | into one script
        // parameter and URL-encoded as UTF-8. Gender 1 is sent as F and any other value as M. The
        // last field is Y only if the contact button was pressed.
        final String uploadUrl =
                "https://portal.clearwave.example:898/fmi/data/vLatest/databases/Access/layouts/External_Client/script/" +
                "Create?script.param=" + URLEncoder.encode(
                AppState.session.firstName + " " + AppState.session.lastName + "|" +
                        AppState.session.dateOfBirth + "|" +
                        AppState.session.addressLine1 + "|" +
                        (AppState.session.gender == 1 ? "F" : "M") + "|" +
                        AppState.session.telephone + "|" +
                        AppState.session.email + "|" +
                        AppState.testRegistry.rightPressure + "|" +
                        AppState.testRegistry.rightVolume + "|" +
                        AppState.testRegistry.rightCompliance + "|" +
                        AppState.testRegistry.rightType + "|" +
                        AppState.testRegistry.remarks + "|" +
                        AppState.settings.autoReferral + "|" +
                        (contactClicked[0] ? "Y" : "N"), StandardCharsets.UTF_8);

        var getRequest = new HttpGet(uploadUrl);
        getRequest.addHeader(new BasicHeader("Authorization", "Bearer " + token));
        getRequest.addHeader("Content-type", "application/json");

        try {
            // The raw reply is printed, then response.scriptResult decides the message: exactly
            // Success gives the success message and any other string the failure message. I/O or
            // JSON errors give the error message.
            var response = client.execute(getRequest);
            var responseStr = EntityUtils.toString(response.getEntity(), "UTF-8");
            System.out.println(responseStr);

            // get script result
            var scriptResult = new JSONObject(responseStr).getJSONObject("response").getString("scriptResult");
            resultMessage = scriptResult.equals("Success") ? messages.getString("auto_referral_upload_successful") : messages.getString("auto_referral_upload_failed");
        } catch (IOException | JSONException e) {
            System.out.println(e);
            resultMessage = messages.getString("auto_referral_upload_error");
        }

        // Shown whichever branch ran, to report the upload outcome.
        JOptionPane.showMessageDialog(null, resultMessage);
    }

    // for referral upload

    private static String fetchToken(HttpClient client) {
        // Opens a data session by POST with HTTP Basic credentials: the portal user and password
        // are joined by a colon and Base64-encoded, e.g. user a and password b give the header
        // value Basic YTpi.
        var getRequest = new HttpPost("https://portal.clearwave.example:898/fmi/data/vLatest/databases/Access/sessions");

        final String username = AppConfig.getInstance().portalUser;
        final String password = AppConfig.getInstance().portalPassword;
        final String auth = username + ":" + password;
        final byte[] encodedAuth = Base64.getEncoder().encode(auth.getBytes());
        final String authHeader = "Basic " + new String(encodedAuth);
        getRequest.setHeader("Authorization", authHeader);
        getRequest.setHeader("Content-type", "application/json");

        try {
            var response = client.execute(getRequest);
            // The token is read from response.token in the JSON reply.
            var responseStr = EntityUtils.toString(response.getEntity(), "UTF-8");

            // parse token out of results
            return new JSONObject(responseStr).getJSONObject("response").getString("token");
        } catch (IOException | JSONException e) {
        }

        // Reached on any I/O or JSON error, which is swallowed here.
        return "";
    }

    private static BufferedImage renderChart() {
        // Renders the automated test results with the configured frequency values onto an 800 by
        // 800 ARGB image; both the dialog and the email call this.
        var bi = new BufferedImage(800, 800, BufferedImage.TYPE_INT_ARGB);
        var g2d = bi.createGraphics();
        var captionFont = new Font("Segoe", Font.PLAIN, 16);
        var labelFont = new Font("Segoe", Font.BOLD, 14);
        AppConfig.drawAudiogram(g2d,0, 0, 800, 800,
                AppState.testRegistry.autoTests, true, captionFont, labelFont, CalibrationTable2.frequencyValues, 2, null, false, false);
        g2d.dispose();
        return bi;
    }

    public static void restart(MainWindow window) {
        // The record gets today's sort key before insertion. Any failure is rethrown unchecked
        // before the reset below, so the current registry and session survive a failed save.
        try { // save results to database
            AppState.testRegistry.sortKey = AudiogramHelper.todayString();
            PatientDatabase.insertPatientTest(AppState.testRegistry, AppState.session.id);
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }

        // The next patient starts from a fresh record and no session, and StartupDialog is then
        // created with the main window.
        AppState.testRegistry = new Patient2();
        AppState.session = null;
        new StartupDialog(window);
    }

    public ThresholdSeries(int ear, int session) {
        this.ear = ear;
        this.session = session;
        this.results = new ArrayList();
    }

    /**
     * A binary-search hit means an equal entry exists, and it is replaced in place. A miss appends
     * and re-sorts the whole list: adding b to [a, c] returns -2, appending gives [a, c, b] and
     * sorting gives [a, b, c].
     */
    public final void addResult(Measurement result) {
        var index = Collections.binarySearch(this.results, result);
        if(index < 0) {
            this.results.add(result);
            Collections.sort(this.results);
        } else this.results.set(index, result);
    }

    /**
     * Items arrive in a raw list and are cast one by one. With max other than -1, the loop stops
     * at the first item whose low exceeds max, so later items are skipped even if their low is
     * smaller. Misses are inserted at -index - 1, the sorted position (e.g. -3 inserts at position
     * 2); hits replace the equal entry.
     */
    public final void addResults(ArrayList results, int max) {
        for(var item : results) {
            Measurement result = (Measurement)item;
            if(max != -1 && result.low > max) break;

            var index = Collections.binarySearch(this.results, result);
            if(index < 0) this.results.add(-index - 1, result);
            else this.results.set(index, result);
        }

        // A final sort over the whole list follows the inserts.
        Collections.sort(this.results);
    }

    /**
     * Only the first entry whose low equals the argument is checked. If its high differs, the
     * search stops and returns null, as it also does when no low matches.
     */
    public final Measurement findResult(int low, int high) {
        for(Measurement result : this.results) {
            if (result.low != low) continue;
            if (result.high == high) return result;
            break;
        }

        return null;
    }

    /**
     * Uses the same first-match-on-low rule as findResult. With reset true, a match empties the
     * whole list instead of removing one entry. Returning right after the change keeps the
     * for-each from iterating the modified list.
     */
    public final boolean removeResult(int low, int high, boolean reset) {
        for(Measurement result : this.results) {
            if (result.low != low) continue;
            if (result.high == high) {
                if(reset) this.results = new ArrayList();
                else this.results.remove(result);

                return true;
            }
            break;
        }

        return false;
    }

    /**
     * Replaces the list rather than clearing it, so a reference read earlier from the public field
     * keeps the old entries.
     */
    public final void clearResults() {
        this.results = new ArrayList();
    }
}
