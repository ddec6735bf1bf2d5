package app.jump;

/** Thrown for any error returned by or communicating with the jump API. */
public final class ApiException extends Exception {
    /** Response parsed fine but server reported a non-success code. */
    public static final int CODE_API_NON_SUCCESS = -2;

    /** Response could not be parsed or decrypted, or held no account. */
    public static final int CODE_API_PARSE_FAILED = -3;

    public final int code;

    public ApiException(int code, String message) {
        super(message);
        this.code = code;
    }
}
