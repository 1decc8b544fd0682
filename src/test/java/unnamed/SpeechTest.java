/*
 * Drives speech audiometry through the running program in demo mode. It opens one session and the
 * speech tab once, then shares the panels it finds in static fields across all tests. Most tests
 * pick a channel, test type and level with choose, press Start, and score each word on the
 * SpeechTestPanel2 run once it is shown. They then stop, read the score line of the ReportDialog2
 * that follows, and check the result stored in AppState.testRegistry. Other tests build WordList
 * and SpeechTrial objects by hand to check scoring, scheduler timing, list loading and printing.
 * Tests that change shared state put it back in finally blocks.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.EventQueue;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.print.DocFlavor;
import javax.print.DocPrintJob;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.ServiceUIFactory;
import javax.print.StreamPrintService;
import javax.print.StreamPrintServiceFactory;
import javax.print.attribute.Attribute;
import javax.print.attribute.AttributeSet;
import javax.print.attribute.PrintServiceAttribute;
import javax.print.attribute.PrintServiceAttributeSet;
import javax.print.event.PrintServiceAttributeListener;
import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Speech audiometry from the program's start in demo mode, on the shipped group app/speech/Words
 * (mono "List 1": ship moon hat rain; stereo "List 2": boat cup fish bell; words at 0.5, 2, 3.5, 5 s).
 */
class SpeechTest {

    /**
     * The speech tab's panel, found once in openSpeech and shared by every test; the run panel is
     * looked up inside it after each Start.
     */
    static SpeechTestPanel panel;
    /**
     * The level controls inside panel: the test type and list boxes, the signal level, its step
     * buttons and the Word list button.
     */
    static TestPanel2 levels;

    @BeforeAll
    static void openSpeech() throws Exception {
        MainWindow window = TestApp.openSession("Ann", "Lee");
        // invokeAndWait returns only after the tab is open on the event thread, so the lookups
        // below find built components.
        EventQueue.invokeAndWait(() -> window.controller.openTab("test_speech"));
        panel = TestApp.findComponent(window, SpeechTestPanel.class);
        levels = TestApp.findComponent(panel, TestPanel2.class);
    }

    @Test
    void recordedListIsPlayedShownScoredAndChartedAtTwoLevels() throws Exception {
        // Channel 1, the first test type, 40 dB; the list box then shows the mono List 1.
        choose("Channel 1", 0, 40);
        assertEquals("List 1", levels.subTypeBox.getSelectedItem());
        // 40 dB: right, nearly, partly, wrong; the last score ends the list, Stop shows the result
        SpeechTestPanel2 run = startList();
        // Both tests that play List 1 expect this same frame count.
        assertEquals(52000, AudioPlayer.getInstance().clip.getFrameLength(), "the list's recording plays");
        // Scores run from 0 to 10 and the percentage is their sum over ten times the word count:
        // 10 + 7 + 3 + 0 = 20 of 40 gives 50%.
        scoreWords(run, new String[]{"ship", "moon", "hat", "rain"}, "10", "7", "3", "0");
        assertEquals("Score: 50%", stopAndCloseReport());
        // 60 dB after four steps up: all right
        for (int i = 0; i < 4; i++) {
            // Four clicks take 40 to 60 dB, so each step here is 5 dB.
            TestApp.click(TestApp.findButton(levels.signalControl, "\u25b2"));
        }
        run = startList();
        scoreWords(run, new String[]{"ship", "moon", "hat", "rain"}, "10", "10", "10", "10");
        assertEquals("Score: 100%", stopAndCloseReport());
        // Channel 1's trials land in speechTests[1]; findResult looks a trial up by level and
        // percentage, so both runs are kept as separate results.
        ThresholdSeries right = AppState.testRegistry.speechTests[1];
        assertTrue(right.findResult(40, 50) instanceof SpeechTrial);
        assertTrue(right.findResult(60, 100) instanceof SpeechTrial);
    }

    @Test
    void channelThreePlaysTheMonoListAsStereoToTheChosenEar() throws Exception {
        // The mono List 1 on Channel 3 becomes a two-channel clip with the mono recording's frame
        // count.
        choose("Channel 3", 0, 40);
        startList();
        javax.sound.sampled.Clip clip = AudioPlayer.getInstance().clip;
        assertEquals(2, clip.getFormat().getChannels());
        assertEquals(52000, clip.getFrameLength());
        stopAndCloseReport();
    }

    @Test
    void liveVoiceRoutesTheMicrophoneAndIsScoredWordByWord() throws Exception {
        // The simulated box answers the level query <RE> with RE70 and gives no reply to other
        // commands; every command written to it is kept in box.written.
        jd2xx.JD2XX.Simulator box = TestApp.attachBox(command -> command.equals("<RE>") ? "RE70" : null);
        AppState.channelEnabled[1] = true;
        try {
            // Live voice is the last entry of the test type box, so its index is the item count
            // minus one.
            choose("Channel 1", levels.testTypeBox.getItemCount() - 1, 50);
            assertEquals("Live voice", levels.testTypeBox.getSelectedItem());
            SpeechTestPanel2 run = startList();
            assertTrue(box.written.stream().anyMatch(c -> c.contains("<SI0,2>")), "microphone to the right ear");
            assertTrue(run.promptLabel.getText().isBlank(), "no word of an earlier list");
            // the box's level reading, relative to the 80 dB reference, moves the meter
            TestApp.waitFor(() -> run.levelMeter.level == (int) (70 * AppState.settings.vuMeterCalibration) + 50 - 80);
            // One word scored 10, then Next word and a 3: 10 + 3 = 13 of 20 gives 65%.
            click(TestApp.findButton(run, "10"));
            click(TestApp.findButton(run, "Next word"));
            click(TestApp.findButton(run, "3"));
            assertEquals("Score: 65%", stopAndCloseReport());
            assertTrue(AppState.testRegistry.speechTests[1].findResult(50, 65) instanceof SpeechTrial);
        } finally {
            // Puts back the shared audio mode and detaches the simulated box, so later tests do
            // not see the live voice setup.
            AppState.audioMode = 2;
            jd2xx.JD2XX.attached = null;
        }
    }

    @Test
    void wordListViewPrintsAndTheListEndsInItsScoringDialog() throws Exception {
        // Collects the PostScript the test printer writes; print resets it before each job.
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Takes the first JDK stream print service factory that renders Printable jobs as
        // PostScript, writing into printed.
        StreamPrintService postscript = StreamPrintServiceFactory.lookupStreamPrintServiceFactories(
                DocFlavor.SERVICE_FORMATTED.PRINTABLE, "application/postscript")[0].getPrintService(printed);
        // Registered so that PrintServiceLookup, and with it the print dialog, lists TestPrinter.
        PrintServiceLookup.registerService(new TestPrinter(postscript));
        // the stereo lists, reached again after the live voice entry
        choose("Channel 2", levels.testTypeBox.getItemCount() - 1, 30);
        // With Channel 2 chosen, index 0 is the first stereo list, List 2.
        EventQueue.invokeAndWait(() -> levels.testTypeBox.setSelectedIndex(0));
        AbstractButton view = TestApp.findButton(levels, "Word list");
        assertTrue(view.isEnabled());
        click(view);
        ResultsDialog list = TestApp.waitForWindow(ResultsDialog.class, 5000);
        // The dialog's labels are the list name, then its words in order.
        assertEquals(List.of("List 2", "boat", "cup", "fish", "bell"), labels(list));
        String page = print(list, printed);
        assertTrue(page.contains("%%Page: 1 1"));
        // (?s) lets .* span lines, so the pattern finds such a line anywhere in the output.
        assertTrue(page.matches("(?s).*<[0-9a-f]+> [0-9. ]+ S\n.*"), "text on the page");
        click(TestApp.findButton(list, "Close"));

        // unscored to its end: the scoring dialog opens by itself; a changed score reaches the chart
        SpeechTestPanel2 run = startList();
        // The run reaches the last word, bell, without any score being clicked.
        TestApp.waitFor(() -> "bell".equals(run.promptLabel.getText()));
        // No Stop is pressed; the report opens after the list ends, so the wait allows up to 10
        // seconds.
        ReportDialog2 report = TestApp.waitForWindow(ReportDialog2.class, 10000);
        assertNotNull(report);
        click(TestApp.findButton(report, "10"));   // first word: 0 -> 10
        // One 10 over four words: 10 of 40 gives 25%.
        assertTrue(labels(report).containsAll(List.of("Score: 25%", "Both")));
        assertTrue(print(report, printed).matches("(?s).*<[0-9a-f]+> [0-9. ]+ S\n.*"), "the report printed");
        click(TestApp.findButton(report, "Close"));
        // After Close the changed score reaches speechTests[0] as a 30 dB, 25% result.
        TestApp.waitFor(() -> AppState.testRegistry.speechTests[0].findResult(30, 25) != null);
    }

    @Test
    void scoresAverageTheWordsFromTheFirstShownOneAndTheDialogRescores() throws Exception {
        // A three-word list with words at 0.5, 1.2 and 1.9 s.
        WordList words = new WordList();
        words.filePath = "speech/Words/mono/list1.wav";
        words.words.add(new LabeledValue("one", 0.5));
        words.words.add(new LabeledValue("two", 1.2));
        words.words.add(new LabeledValue("three", 1.9));
        SpeechTrial trial = new SpeechTrial(new int[]{55, 0}, 1, 3, 20, 7);
        // A run panel made with null as its argument and begun directly on the event thread, not
        // through Start.
        SpeechTestPanel2 run = new SpeechTestPanel2(null);
        EventQueue.invokeAndWait(() -> run.begin(trial, false, words));
        // No word has been shown yet, so this score is not stored.
        click(TestApp.findButton(run, "10"));   // before the first word: not counted
        assertEquals(0, trial.scores[0]);
        String[] scores = {"10", "7", "3"};
        for (int i = 0; i < 3; i++) {
            int count = i + 1;
            TestApp.waitFor(() -> run.wordCount == count);
            click(TestApp.findButton(run, scores[i]));
        }
        // 10 + 7 + 3 = 20 of 30 is 66.7%, kept as the integer 66.
        assertEquals(66, trial.high, "200 / 3, stored as the last word's score ends the list");

        // Overwrites the trial by hand; the third word is null, as for a word the run never
        // showed.
        trial.scores = new int[]{10, 7, 3};
        trial.words = new String[]{"one", "two", null};
        trial.typedResponses = new String[]{"one", "too", null};
        // invokeLater rather than invokeAndWait, so this thread goes on to find the dialog while
        // it is open.
        EventQueue.invokeLater(() -> new ReportDialog2(null, 1, 2, trial));
        ReportDialog2 report = TestApp.waitForWindow(ReportDialog2.class, 5000);
        List<JRadioButton> radios = TestApp.findAll(report, JRadioButton.class);
        // Four radio buttons per row, with rows only for the two non-null words.
        assertEquals(4 * 2, radios.size(), "rows up to the first word never shown");
        // Index 7 is the last button of the second row, which sets that word to 0.
        click(radios.get(7));   // second word: 7 -> 0
        // Now 10 + 0 over two words, 10 of 20, gives 50; the null word is not counted.
        assertEquals(50, trial.high);
        assertEquals(0, trial.scores[1]);
        click(TestApp.findButton(report, "Close"));
    }

    @Test
    void eachWordStartsAtItsTimeAlsoAfterAPauseAndTheListEndsFiveSecondsAfterTheLast() throws Exception {
        WordList words = new WordList();
        words.words.add(new LabeledValue("a", 0.2));
        words.words.add(new LabeledValue("b", 1.0));
        words.words.add(new LabeledValue("c", 1.4));
        List<String> order = new ArrayList<>();
        List<Long> times = new ArrayList<>();
        long start = System.currentTimeMillis();
        // The listener is set before start, so the first word's callback is recorded.
        StimulusScheduler scheduler = new StimulusScheduler(words);
        // the 1-based index of each word, and the count when the list ends
        scheduler.listener = new SequenceListener() {
            public void onStepBegin(String label, int index) {
                order.add(label + index);
                times.add(System.currentTimeMillis() - start);
            }
            public void onSequenceComplete(int index) {
                order.add("end" + index);
                times.add(System.currentTimeMillis() - start);
            }
        };
        scheduler.start();
        Thread.sleep(500);
        scheduler.stop();   // paused 0.5 s into the recording, for 1 s
        Thread.sleep(1000);
        // Resumes 500 ms after this call, at about 2.0 s; word b is expected at that moment and
        // not 0.5 s later.
        scheduler.startWithDelay(500);
        Thread.sleep(1500);
        scheduler.stop();   // paused again after the last word, then resumed
        scheduler.startWithDelay(1400);
        // Polls until the end callback has made the fourth entry.
        TestApp.waitFor(() -> times.size() == 4);
        assertEquals(List.of("a1", "b2", "c3", "end3"), order);
        // Each callback must come within 200 ms of these times since start.
        long[] expected = {200, 2000, 2400, 8000};
        for (int i = 0; i < 4; i++) {
            assertTrue(Math.abs(times.get(i) - expected[i]) < 200, order.get(i) + " at " + times.get(i));
        }
    }

    @Test
    void listsAreReadAtStartFromTheSpeechFolderWithTheirWordsAndTimes(@TempDir File dir) throws Exception {
        // AppState.configuration is read at startup, with one slot per test type label.
        TestSlots slots = AppState.configuration;
        assertEquals(List.of("Words", "Live voice"), List.of(slots.labels));
        // firstLists holds the mono lists and secondLists the stereo ones.
        WordList mono = (WordList) slots.slots[0].firstLists.get(0);
        WordList stereo = (WordList) slots.slots[0].secondLists.get(0);
        assertEquals("List 1", mono.name);
        assertEquals(new File("speech/Words/mono/list1.wav").getPath(), mono.filePath);
        assertEquals("List 2", stereo.name);
        LabeledValue third = (LabeledValue) mono.words.get(2);
        assertEquals("hat", third.label);
        // The word's time is read as seconds into a double.
        assertEquals(3.5, third.value);
        // The live voice slot has no lists.
        assertTrue(slots.slots[1].firstLists.isEmpty());
        for (WordList list : new WordList[]{mono, stereo}) {
            // 16-bit PCM with the 44-byte header the channel split reads
            byte[] wav = Files.readAllBytes(new File(list.filePath).toPath());
            // In the 44-byte canonical WAV header the data chunk id sits at bytes 36 to 39 and the
            // bits per sample at byte 34.
            assertEquals("data", new String(wav, 36, 4));
            assertEquals(16, wav[34]);
        }
        // no name: the file's name; the recording is the WAV beside it
        File xml = new File(dir, "Short.xml");
        // The time and the word carry spaces that loading trims: " 1.5 " becomes 1.5 and " cat "
        // becomes cat.
        Files.writeString(xml.toPath(), "<wordlist>\n<word time=\" 1.5 \"> cat </word>\n</wordlist>");
        WordList plain = LevelPair.loadSpeechTest(xml.getPath());
        // With no name given, the name is the file name without .xml.
        assertEquals("Short", plain.name);
        assertEquals(new File(dir, "Short.wav").getPath(), plain.filePath);
        LabeledValue cat = (LabeledValue) plain.words.get(0);
        assertEquals("cat", cat.label);
        assertEquals(1.5, cat.value);
    }

    @Test
    void aListWhoseRecordingIsMissingShowsTheErrorAndStillShowsItsWords() throws Exception {
        choose("Channel 1", 0, 20);
        // This is the list object the panel plays, so changing its path needs the finally below
        // for the other tests.
        WordList list = levels.getSelectedSpeechItem();
        String file = list.filePath;
        list.filePath = "speech/Words/mono/missing.wav";
        try {
            click(TestApp.findButton(panel, "Start"));
            JDialog error = TestApp.waitForWindow(JDialog.class, 5000);
            assertEquals("Error", error.getTitle());
            JOptionPane pane = TestApp.findComponent(error, JOptionPane.class);
            // The error is a JOptionPane dialog naming the missing file.
            assertTrue(pane.getMessage().toString().contains("missing.wav"));
            click(TestApp.findButton(error, "OK"));
            SpeechTestPanel2 run = TestApp.findComponent(panel, SpeechTestPanel2.class);
            // After OK the run goes on and still shows the first word.
            TestApp.waitFor(() -> "ship".equals(run.promptLabel.getText()));
            stopAndCloseReport();
        } finally {
            list.filePath = file;
        }
    }

    // --- helpers

    /** Selects the speech channel button, the test type and the speech level. */
    private static void choose(String channel, int testType, int level) throws Exception {
        // All three changes run in one invokeAndWait on the event thread, so they are done before
        // the next step.
        EventQueue.invokeAndWait(() -> {
            TestApp.findButton(panel, channel).doClick();
            levels.testTypeBox.setSelectedIndex(testType);
            levels.setSignalLevel(level);
        });
    }

    private static SpeechTestPanel2 startList() throws Exception {
        TestApp.click(TestApp.findButton(panel, "Start"));
        // The run panel is looked up right after Start.
        return TestApp.findComponent(panel, SpeechTestPanel2.class);
    }

    /** Waits for each word to be shown, then scores it with the button. */
    private static void scoreWords(SpeechTestPanel2 run, String[] words, String... scores) throws Exception {
        for (int i = 0; i < words.length; i++) {
            int count = i + 1;
            // wordCount counts shown words from 1, so word i is scored only once it is on screen.
            TestApp.waitFor(() -> run.wordCount == count);
            assertEquals(words[i], run.promptLabel.getText());
            TestApp.click(TestApp.findButton(run, scores[i]));
        }
    }

    /** Stops the run; returns the score line of the scoring dialog, which it closes. */
    private static String stopAndCloseReport() throws Exception {
        click(TestApp.findButton(panel, "Stop"));
        ReportDialog2 report = TestApp.waitForWindow(ReportDialog2.class, 5000);
        // get() throws if the dialog has no label starting with Score.
        String score = labels(report).stream().filter(t -> t.startsWith("Score")).findFirst().get();
        click(TestApp.findButton(report, "Close"));
        // Waiting until the report is gone keeps the next waitForWindow from finding this dialog.
        TestApp.waitFor(() -> !report.isShowing());
        return score;
    }

    /** Print, then Print in the print dialog: returns what the test printer got. */
    private static String print(JDialog dialog, ByteArrayOutputStream printed) throws Exception {
        // Cleared so that the returned text holds only this job.
        printed.reset();
        click(TestApp.findButton(dialog, "Print"));
        // The print dialog is the JDK class sun.print.ServiceDialog, found by name because it is
        // not public API.
        JDialog printDialog = TestApp.waitForWindow(Class.forName("sun.print.ServiceDialog").asSubclass(JDialog.class), 5000);
        click(TestApp.findButton(printDialog, "Print"));
        // %%EOF ends a PostScript document, so the job is complete once it appears.
        TestApp.waitFor(() -> printed.toString().contains("%%EOF"));
        return printed.toString();
    }

    private static void click(AbstractButton button) throws Exception {
        // The click is queued, and the 200 ms sleep gives the event thread time to handle it
        // before the next step.
        TestApp.clickLater(button);
        Thread.sleep(200);
    }

    /** The texts of the dialog's labels, trimmed. */
    private static List<String> labels(JDialog dialog) {
        // toList returns an unmodifiable list.
        return TestApp.findAll(dialog.getContentPane(), JLabel.class).stream().map(l -> l.getText().trim()).toList();
    }

    /** A printer the print dialog lists; it writes the job as PostScript to a stream. */
    private static final class TestPrinter implements PrintService {
        /**
         * Every query except name, listeners and UI factory is forwarded to this stream service.
         */
        private final StreamPrintService out;

        TestPrinter(StreamPrintService out) {
            this.out = out;
        }

        /**
         * The name the print dialog shows for this printer.
         */
        public String getName() { return "Test printer"; }
        public DocPrintJob createPrintJob() { return out.createPrintJob(); }
        /**
         * Listener registration is ignored, so no attribute events are sent.
         */
        public void addPrintServiceAttributeListener(PrintServiceAttributeListener l) { }
        public void removePrintServiceAttributeListener(PrintServiceAttributeListener l) { }
        public PrintServiceAttributeSet getAttributes() { return out.getAttributes(); }
        public <T extends PrintServiceAttribute> T getAttribute(Class<T> c) { return out.getAttribute(c); }
        public DocFlavor[] getSupportedDocFlavors() { return out.getSupportedDocFlavors(); }
        public boolean isDocFlavorSupported(DocFlavor f) { return out.isDocFlavorSupported(f); }
        public Class<?>[] getSupportedAttributeCategories() { return out.getSupportedAttributeCategories(); }
        public boolean isAttributeCategorySupported(Class<? extends Attribute> c) { return out.isAttributeCategorySupported(c); }
        public Object getDefaultAttributeValue(Class<? extends Attribute> c) { return out.getDefaultAttributeValue(c); }
        public Object getSupportedAttributeValues(Class<? extends Attribute> c, DocFlavor f, AttributeSet a) { return out.getSupportedAttributeValues(c, f, a); }
        public boolean isAttributeValueSupported(Attribute a, DocFlavor f, AttributeSet s) { return out.isAttributeValueSupported(a, f, s); }
        public AttributeSet getUnsupportedAttributes(DocFlavor f, AttributeSet a) { return out.getUnsupportedAttributes(f, a); }
        /**
         * No service UI is offered.
         */
        public ServiceUIFactory getServiceUIFactory() { return null; }
    }
}
