/*
 * Parsing callbacks with no behaviour here: open yields null, the element, text and
 * end-of-document handlers do nothing, and fatalError rethrows the failure it receives.
 */
package unnamed;

public class Loader {

    public static Resource open() throws ParseException {
        return null;
    }

    public void characters(char[] text, int offset, int length) throws ParseException {
    }

    public static void fatalError(LoadFailure error) throws ParseException {
        throw error;
    }

    public void startElement(String name, StringTable attributes) throws ParseException {
    }

    public void endDocument() throws ParseException {
    }
}
