package app.core;

/**
 * One row of the customer list (CustomersActivity.queryCustomers): CLCARD's LOGICALREF,
 * DEFINITION_, ADDR1, CODE, SPECODE and DEFINITION2.
 */
public final class Customer {
    public final int logicalRef;
    public final String definition;
    public final String address;
    public final String code;
    public final String specialCode;
    public final String definition2;

    public Customer(int logicalRef, String definition, String address, String code, String specialCode,
            String definition2) {
        this.logicalRef = logicalRef;
        this.definition = definition;
        this.address = address;
        this.code = code;
        this.specialCode = specialCode;
        this.definition2 = definition2;
    }
}
