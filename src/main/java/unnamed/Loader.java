package unnamed;

public class Loader {

    public static Resource open() throws ParseException {
        return null;
    }

    public void writeChars(char[] text, int offset, int length) throws ParseException {
    }

    /**
     * Always throws the given error; this method never returns normally.
     */
    public static void rethrow(LoadFailure error) throws ParseException {
        throw error;
    }

    public void process(String commandName, StringTable params) throws ParseException {
    }

    public void check() throws ParseException {
    }
}
