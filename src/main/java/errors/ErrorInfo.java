package errors;

/**
 * One SDK error: its text and the code of the part that raised it.
 */
public class ErrorInfo {
    public final String text;
    public final int code;

    public ErrorInfo(String text, int code) {
        this.text = text;
        this.code = code;
    }
}
