// Stand-in of the app's server (stubs/api-server): an error answer.
// Written as {"status":code,"errorMessage":{"<field>":code},"time":...}, so both the parsers that
// read "status" and those that read the first value of "errorMessage" see the same code.
package stubserver;

public final class ApiError extends Exception {

    private static final long serialVersionUID = 1L;

    // Codes the app reads (see network/ApiResponseParser and the dialogs).
    public static final int WRONG_OLD_PASSWORD = 1101;
    public static final int ACCOUNT_NOT_REGISTERED = 1103;
    public static final int ACCOUNT_EXISTS = 1104;
    public static final int WRONG_CODE = 1105;
    public static final int BAD_PASSWORD_FORMAT = 1107;
    public static final int BAD_ACCOUNT_FORMAT = 1108;
    public static final int WRONG_LOGIN = 1110;
    public static final int UNKNOWN_USER = 1111;
    public static final int UNKNOWN_TOKEN = 1201;
    public static final int MISSING_PARAMETER = 1202;
    public static final int UNKNOWN_APP = 1203;
    public static final int SESSION_KICKED = 1215;
    public static final int LOGGED_IN_ELSEWHERE = 1216;
    public static final int ALREADY_OWNED = 4005;
    public static final int BOOK_INVALID = 4012;
    public static final int BIND_PHONE_FIRST = 4013;
    public static final int UNKNOWN_ITEM = 4014;
    public static final int NOT_FOR_SALE = 4015;
    public static final int ORDER_NOT_PAID = 4016;
    public static final int BAD_ACTIVATION_CODE = 5002;

    public final int code;
    public final String field;

    public ApiError(int code, String field, String message) {
        super(message);
        this.code = code;
        this.field = field;
    }
}
