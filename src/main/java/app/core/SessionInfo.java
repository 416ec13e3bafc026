package app.core;

/**
 * The logged-in salesman (HomeActivity.currentSalesman), read from LG_SLSMAN at login. A
 * logicalRef of 0 means nobody is logged in.
 */
public final class SessionInfo {
    public int logicalRef;
    public String code = "";
    /**
     * LG_SLSMAN.USERID: the user number that rights, access keys and user rights are kept under.
     */
    public int userId;
    public String cyphCode = "";
    public int position = -1;
    public byte permissionLevel;
    /**
     * Decimal places for prices and amounts on screen.
     */
    public byte decimals = 2;
    /**
     * The salesman's division: STFICHE TRCODE 64 stores it as RECSTATUS. The login sets none, so 0.
     */
    public int divisionRef;
}
