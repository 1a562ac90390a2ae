/*
 * Gives each SDK part its own int code, numbered 1 to 16 with no gaps or repeats, as compile-time
 * constants in a class that cannot be instantiated.
 */
package codes;

/**
 * The code of each SDK part that can raise an error.
 */
public final class ErrorCodes {
    /**
     * Codes start at 1, so no part has code 0 or a negative code.
     */
    public static final int parameters = 1;
    public static final int sdk = 2;
    public static final int cryptographer = 3;
    public static final int fileManager = 4;
    public static final int fileCreation = 5;
    public static final int fileExistence = 6;
    public static final int fileName = 7;
    public static final int fileType = 8;
    public static final int xml = 9;
    public static final int json = 10;
    public static final int internet = 11;
    public static final int socket = 12;
    public static final int reconnection = 13;
    public static final int settings = 14;
    public static final int state = 15;
    public static final int dmxTimer = 16;

    private ErrorCodes() {}
}
