package NordeLio;

/**
 * The reserved words of a target database, which cannot serve as names there.
 */
public class WordListCallback {
    private String[] words = new String[0];

    public void setWords(String[] words) {
        this.words = words;
    }

    boolean contains(String word) {
        return Strings.contains(words, word, true);
    }
}
