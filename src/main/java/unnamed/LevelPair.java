/*
 * Pairs two float grid coordinates for the chart editors, compared by exact position. The static
 * loaders parse XML files through a shared parser that refuses DOCTYPE declarations.
 * loadSpeechTest returns a filled WordList. loadThresholds fills CalibrationTable but does not
 * call initTable, which must run afterwards before the limits can be looked up.
 */
package unnamed;

import java.io.File;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * A point of the chart editors in grid-index coordinates: first is the x index, second the y
 * index (fractional between grid lines). The static loaders read the XML files of the program's
 * data folder.
 */
public final class LevelPair {

    public float first;

    public float second;

    public LevelPair() {
    }

    public LevelPair(float first, float second) {
        this.first = first;
        this.second = second;
    }

    /**
     * True when other lies on the same grid position; null is never the same.
     */
    public boolean sameAs(LevelPair other) {
        // Exact float equality, so two points differing by any fraction are different positions.
        return other != null && first == other.first && second == other.second;
    }

    /**
     * Reads a word list file:
     * {@code <wordlist name="..."><word time="1.25">ship</word>...</wordlist>}, one word per
     * element with its start time in seconds from the beginning of the recording. The recording is
     * the WAV file of the same name beside it. Without a name attribute the file name is used.
     */
    public static WordList loadSpeechTest(String path) throws Exception {
        Element root = parse(path).getDocumentElement();
        File file = new File(path);
        // The file name must contain a dot: without one, lastIndexOf gives -1 and substring
        // throws.
        String base = file.getName().substring(0, file.getName().lastIndexOf('.'));
        WordList list = new WordList();
        // DOM's getAttribute returns an empty string for a missing attribute, which is why the
        // empty test stands for "no name".
        list.name = root.getAttribute("name").isEmpty() ? base : root.getAttribute("name");
        list.filePath = new File(file.getParentFile(), base + ".wav").getPath();
        // getElementsByTagName finds word elements at any depth, in document order.
        NodeList words = root.getElementsByTagName("word");
        for (int i = 0; i < words.getLength(); i++) {
            Element word = (Element) words.item(i);
            list.words.add(new LabeledValue(word.getTextContent().trim(),
                    Double.parseDouble(word.getAttribute("time").trim())));
        }
        return list;
    }

    /**
     * Reads the permissible background noise levels:
     * {@code <BackgroundNoiseData><limit frequency="1000" headphones="26" inserts="47" earmuffs="41"/>...}
     * and hands them to CalibrationTable, whose columns 0, 1 and 2 are headphones, inserts and
     * earmuffs.
     */
    public static void loadThresholds(String path) throws Exception {
        NodeList limits = parse(path).getDocumentElement().getElementsByTagName("limit");
        // Clearing happens only after the file has parsed, so an unreadable file leaves the
        // earlier rows. A bad number midway leaves only the rows added before it.
        CalibrationTable.clear();
        for (int i = 0; i < limits.getLength(); i++) {
            Element limit = (Element) limits.item(i);
            CalibrationTable.addRow(Integer.parseInt(limit.getAttribute("frequency").trim()), new int[]{
                    Integer.parseInt(limit.getAttribute("headphones").trim()),
                    Integer.parseInt(limit.getAttribute("inserts").trim()),
                    Integer.parseInt(limit.getAttribute("earmuffs").trim())});
        }
    }

    private static Document parse(String path) throws Exception {
        // Parse without DTDs or external entities
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // This parser feature makes any document with a DOCTYPE fail to parse.
        factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        factory.setExpandEntityReferences(false);
        DocumentBuilder builder = factory.newDocumentBuilder();
        return builder.parse(new File(path));
    }
}
