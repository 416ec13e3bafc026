package app.ledger;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import androidx.activity.result.c_2;
import app.schema.Column;
import app.ui.StringHelper;
import java.util.ArrayList;

public final class DocumentPoster {
    /**
     * Null unless the constructor found a table for docType while connected.
     */
    public ArrayList items; // columns of the fiche table
    public final Row ledger; // record handle for the ledger (empty row of queried table)
    public String ficheType = ""; // Table name containing the fiche ("CLFICHE","INVOICE",..). Depends on doctype
    public final int docType; // document type code
    public String errorMessage = ""; // error description

    // Loads the fiche with LOGICALREF=ledgerRef and its lines from the database into the ledger
    public final Boolean postDocument(Integer ledgerRef){
        SQLiteDatabase db = DatabaseHandle.instance.db; // database handle
        addLines();
        // Query each table by the fiche reference, then copy the values into the ledger
        Row r = ledger; // abbreviate
        switch (docType) {
            case 8:
                // Query the fiche header, then copy everything to ledger
                RowQuery f=new RowQuery(db,"CSROLL", String.format("LOGICALREF=%d",ledgerRef));
                // Only the first returned row is copied into the header. Any further matches are
                // ignored.
                Record[] rws = (Record[])f.fetchRows();
                for ( Field2 fl : (ArrayList<Field2>)((Record)rws[0]).getFields()){ //Go thru all fields
                    r.getField(fl.getName()).setValue(fl.getValue());
                }
                DocumentLines lns;
                lns=(DocumentLines) r.getField("CLFLINE").getLines(); //CLFLINE
                lns.insertRow(null);
                // The MODULENR filter differs per document type: 6 here, 10 for type 9, 5 for type
                // 10 and 4 for types 6 and 7.
                f=new RowQuery(db,"CLFLINE",String.format("SOURCEFREF=%d",ledgerRef)+" AND MODULENR=6");
                rws=(Record[]) f.fetchRows();
                for (Field2 fl : (ArrayList<Field2>)((Record)rws[0]).getFields()){ //Go thru all fields
                    // Values go into the last row, which is the empty row insertRow(null) just
                    // added. Every copy into lines depends on that insert coming first.
                    lns.getRow(lns.rows.length - 1).getField(fl.getName()).setValue(fl.getValue());
                }
                CardCollection clines = r.getField("CSTRANS").getLines(), cclines = r.getField("CSCARD").getLines(), pclines = r.getField("PAYTRANS").getLines();
                f=new RowQuery(db,"CSTRANS",String.format("ROLLREF=%d",ledgerRef)); // query CSTRANS lines of this roll
                rws=f.fetchRows();
                // The for-each reads the array once, so reassigning rws inside the loop for CSCARD
                // and PAYTRANS does not change which CSTRANS rows are iterated. Each CSTRANS row
                // adds exactly one row to each of the three collections, so their indexes stay
                // aligned.
                for(Record cl : rws){
                    lns = (DocumentLines) clines;
                    lns.insertRow(null); //insert empty row
                    for (Field2 fl : (ArrayList<Field2>)((Record)cl).getFields()){ // Go thru all fields, insert into last row
                        lns.getRow(lns.rows.length - 1).getField(fl.getName()).setValue(fl.getValue());
                    }
                    lns = (DocumentLines) cclines;
                    lns.insertRow(null); //insert empty row
                    f=new RowQuery(db,"CSCARD",String.format("LOGICALREF=%d",cl.getField("CSREF").getIntValue()));
                    rws=f.fetchRows(); //query cscard header
                    for (Field2 fl : (ArrayList<Field2>)((Record)rws[0]).getFields()){
                        lns.getRow(lns.rows.length - 1).getField(fl.getName()).setValue(fl.getValue());
                    }
                    lns = (DocumentLines) pclines;
                    lns.insertRow(null); //insert empty row
                    f=new RowQuery(db,"PAYTRANS",String.format("FICHELINEREF=%d",cl.getField("LOGICALREF").getIntValue()));
                    rws=f.fetchRows(); //query pay header
                    for (Field2 fl : (ArrayList<Field2>)((Record)rws[0]).getFields()){
                        lns.getRow(lns.rows.length - 1).getField(fl.getName()).setValue(fl.getValue());
                    }
                }
                break;
            case 9:
                // Query the fiche header, then copy everything to ledger
                f=new RowQuery(db,"KSLINES", String.format("LOGICALREF=%d",ledgerRef));
                rws = (Record[])f.fetchRows();
                for ( Field2 fl : (ArrayList<Field2>)((Record)rws[0]).getFields()){ //Go thru all fields
                    r.getField(fl.getName()).setValue(fl.getValue());
                }
                lns=(DocumentLines) r.getField("CLFLINE").getLines(); //CLFLINE
                lns.insertRow(null);
                f=new RowQuery(db,"CLFLINE", String.format("SOURCEFREF=%d",ledgerRef)+" AND MODULENR=10");
                rws=(Record[])f.fetchRows();
                for (Field2 fl : (ArrayList<Field2>)((Record)rws[0]).getFields()){ //Go thru all fields
                    lns.getRow(lns.rows.length - 1).getField(fl.getName()).setValue(fl.getValue());
                }
                lns=(DocumentLines) r.getField("PAYTRANS").getLines();
                lns.insertRow(null);
                f=new RowQuery(db,"PAYTRANS", String.format("FICHEREF=%d",ledgerRef)+" AND MODULENR=10");
                rws=(Record[])f.fetchRows();
                for (Field2 fl : (ArrayList<Field2>)((Record)rws[0]).getFields()){ //Go thru all fields
                    lns.getRow(lns.rows.length - 1).getField(fl.getName()).setValue(fl.getValue());
                }
                break;
            case 10:
                f=new RowQuery(db,"CLFICHE", String.format("LOGICALREF=%d",ledgerRef));
                rws = (Record[])f.fetchRows();//Go thru all fields
                for ( Field2 fl : (ArrayList<Field2>)((Record)rws[0]).getFields()){
                    r.getField(fl.getName()).setValue(fl.getValue());
                }
                lns=(DocumentLines) r.getField("CLFLINE").getLines(); //CLFLINE
                lns.insertRow(null);
                f=new RowQuery(db,"CLFLINE", String.format("SOURCEFREF=%d",ledgerRef)+" AND MODULENR=5");
                rws=(Record[])f.fetchRows();
                for (Field2 fl : (ArrayList<Field2>)((Record)rws[0]).getFields()){ //Go thru all fields
                    lns.getRow(lns.rows.length - 1).getField(fl.getName()).setValue(fl.getValue());
                }
                // PAYTRANS is found by the LOGICALREF of the CLFLINE row
                DocumentLines plns=(DocumentLines) r.getField("PAYTRANS").getLines();
                plns.insertRow(null);
                // Unlike the other types, PAYTRANS is keyed by the LOGICALREF of the CLFLINE row
                // just filled, not by ledgerRef, so the CLFLINE copy must run first.
                f=new RowQuery(db,"PAYTRANS", String.format("FICHEREF=%d",
                        lns.getRow(Integer.valueOf(lns.rows.length - 1)).getField("LOGICALREF").getIntValue())+" AND MODULENR=5");
                rws=(Record[])f.fetchRows();
                for (Field2 fl : (ArrayList<Field2>)((Record)rws[0]).getFields()){ //Go thru all fields
                    plns.getRow(plns.rows.length - 1).getField(fl.getName()).setValue(fl.getValue());
                }
                break;
            case 2:case 3:
                // Query the order header, then copy everything to ledger
                f=new RowQuery(db,"ORFICHE", String.format("LOGICALREF=%d",ledgerRef));
                rws = (Record[])f.fetchRows();
                for ( Field2 fl : (ArrayList<Field2>)((Record)rws[0]).getFields()){ //Go thru all fields
                    r.getField(fl.getName()).setValue(fl.getValue());
                }
                CardCollection orLines = r.getField("ORFLINE").getLines(); //ORFLINE
                // Rows are ordered by LINENO_, so the ledger lines keep document line order.
                f=new RowQuery(db,"ORFLINE", String.format("ORDFICHEREF=%d",ledgerRef),"LINENO_");
                rws=(Record[])f.fetchRows();
                for (Record rd : rws){
                    lns=(DocumentLines) orLines;
                    lns.insertRow(null); //insert empty row
                    for (Field2 fl : (ArrayList<Field2>)rd.getFields()){ // Go thru all fields, insert into last row
                        lns.getRow(lns.rows.length - 1).getField(fl.getName()).setValue(fl.getValue());
                    }
                }
                break;
            case 6:case 7:
                // Query the invoice header, then copy everything to ledger
                f=new RowQuery(db,"INVOICE", String.format("LOGICALREF=%d",ledgerRef));
                rws = (Record[])f.fetchRows();
                for ( Field2 fl : (ArrayList<Field2>)((Record)rws[0]).getFields()){ //Go thru all fields
                    r.getField(fl.getName()).setValue(fl.getValue());
                }
                lns=(DocumentLines) r.getField("STFICHE").getLines();
                lns.insertRow(null);
                f=new RowQuery(db,"STFICHE", String.format("INVOICEREF=%d",ledgerRef));
                rws=(Record[])f.fetchRows();
                for (Field2 fl : (ArrayList<Field2>)((Record)rws[0]).getFields()){ //Go thru all fields
                    lns.getRow(lns.rows.length - 1).getField(fl.getName()).setValue(fl.getValue());
                }
                lns=(DocumentLines) r.getField("CLFLINE").getLines(); //CLFLINE
                lns.insertRow(null);
                f=new RowQuery(db,"CLFLINE", String.format("SOURCEFREF=%d",ledgerRef)+" AND MODULENR=4");
                rws=(Record[])f.fetchRows();
                for (Field2 fl : (ArrayList<Field2>)((Record)rws[0]).getFields()){ //Go thru all fields
                    lns.getRow(lns.rows.length - 1).getField(fl.getName()).setValue(fl.getValue());
                }
                lns=(DocumentLines) r.getField("PAYTRANS").getLines();
                lns.insertRow(null);
                f=new RowQuery(db,"PAYTRANS", String.format("FICHEREF=%d",ledgerRef)+" AND MODULENR=4");
                rws=(Record[])f.fetchRows();
                for (Field2 fl : (ArrayList<Field2>)((Record)rws[0]).getFields()){ //Go thru all fields
                    lns.getRow(lns.rows.length - 1).getField(fl.getName()).setValue(fl.getValue());
                }
                //bottom line
                CardCollection stLines = r.getField("STLINE").getLines();
                f=new RowQuery(db,"STLINE", String.format("INVOICEREF=%d",ledgerRef),"STFICHELNNO");
                rws=(Record[])f.fetchRows();
                for (Record rd : rws){
                    lns=(DocumentLines) stLines;
                    lns.insertRow(null); //insert empty row
                    for (Field2 fl : (ArrayList<Field2>)rd.getFields()){ // Go thru all fields, insert into last row
                        lns.getRow(lns.rows.length - 1).getField(fl.getName()).setValue(fl.getValue());
                    }
                    CardCollection slLines = lns.getRow(lns.rows.length - 1).getField("SLTRANS").getLines(); //SLTRANS lines of this row
                    // rws is reused here. The outer for-each already holds the STLINE array, so
                    // this does not cut its iteration short.
                    f=new RowQuery(db,"SLTRANS", String.format("STTRANSREF=%d",rd.getField("LOGICALREF").getIntValue()));
                    rws=(Record[])f.fetchRows();
                    if(rws!=null){
                        for (Record rds : rws){
                            DocumentLines slns=(DocumentLines) slLines;
                            slns.insertRow(null); //insert empty row
                            for (Field2 fl : (ArrayList<Field2>)rds.getFields()){ // Go thru all fields, insert into last row
                                slns.getRow(slns.rows.length - 1).getField(fl.getName()).setValue(fl.getValue());
                            }
                        }
                    }
                }
                break;
            case 1:case 4:case 5:case 11:case 12:case 13:
                // Query the fiche header, then copy everything to ledger
                f=new RowQuery(db,"STFICHE", String.format("LOGICALREF=%d",ledgerRef));
                rws = (Record[])f.fetchRows();
                for ( Field2 fl : (ArrayList<Field2>)((Record)rws[0]).getFields()){ //Go thru all fields
                    r.getField(fl.getName()).setValue(fl.getValue());
                }
                int eInvoice = r.getField("EINVOICE").getIntValue();
                if (eInvoice==1||eInvoice==2){
                    String einvdet=(eInvoice==1) ? "EINVOICEDET":"EARCHIVEDET";
                    lns=(DocumentLines) r.getField(einvdet).getLines();
                    // The empty detail row is inserted before querying, so it stays blank when the
                    // query returns null. EINVOICE values other than 1 or 2 load no detail at all.
                    lns.insertRow(null);
                    f=new RowQuery(db,einvdet, String.format("STFREF=%d",ledgerRef));
                    rws=(Record[])f.fetchRows();
                    if(rws!=null){
                        for (Field2 fl : (ArrayList<Field2>)((Record)rws[0]).getFields()){ //Go thru all fields
                            lns.getRow(lns.rows.length - 1).getField(fl.getName()).setValue(fl.getValue());
                        }
                    }
                }
                CardCollection ficheLines = r.getField("STLINE").getLines();
                String wc=String.format("STFICHEREF=%d",ledgerRef);
                // For TRCODE 25, only STLINE rows with IOCODE 3 are loaded.
                if(r.getField("TRCODE").getIntValue()==25)
                    wc=StringHelper.concat(wc," AND IOCODE=3");
                f=new RowQuery(db,"STLINE", wc,"STFICHELNNO");
                rws=(Record[])f.fetchRows();
                for (Record rd : rws){
                    lns=(DocumentLines) ficheLines;
                    lns.insertRow(null); //insert empty row
                    for (Field2 fl : (ArrayList<Field2>)rd.getFields()){ // Go thru all fields, insert into last row
                        lns.getRow(lns.rows.length - 1).getField(fl.getName()).setValue(fl.getValue());
                    }
                    CardCollection slLines = lns.getRow(lns.rows.length - 1).getField("SLTRANS").getLines(); //SLTRANS lines of this row
                    // A separate array is used here, so rws, which the enclosing for-each already
                    // captured, is not overwritten.
                    Record[] sltrnss=new RowQuery(db,"SLTRANS", String.format("STTRANSREF=%d",rd.getField("LOGICALREF").getIntValue())).fetchRows();
                    if(sltrnss!=null){
                        for (Record rds : sltrnss){
                            DocumentLines slns=(DocumentLines) slLines;
                            slns.insertRow(null); //insert empty row
                            for (Field2 fl : (ArrayList<Field2>)rds.getFields()){ // Go thru all fields, insert into last row
                                slns.getRow(slns.rows.length - 1).getField(fl.getName()).setValue(fl.getValue());
                            }
                        }
                    }
                }
                break;
        }
        // Returns true on every path that completes. Failures surface as exceptions, and
        // errorMessage is not set here.
        return true;
    }

    // Columns of the given table
    public final ArrayList<Column> queryColumns(String table) {
        return DatabaseHandle.instance.getColumns(c_2.q(c_2.v(table)));
    }

    public DocumentPoster(int docType) {
        this.docType = docType;
        ledger = new Row();
        // When not connected, or for an unlisted docType, items stays null and ficheType stays
        // empty.
        if (DatabaseHandle.connected) {
            if (docType == 0) {
                // docType 0 is refused. Throwing null raises a NullPointerException.
                throw null;
            }
            // table holding the fiche for this document type
            String table;
            // This mapping from document type to table must match the header table each case in
            // postDocument queries.
            switch (docType) {
                case 1: case 4: case 5: case 11: case 12: case 13:
                    table = "STFICHE";
                    break;
                case 2: case 3:
                    table = "ORFICHE";
                    break;
                case 6: case 7:
                    table = "INVOICE";
                    break;
                case 8:
                    table = "CSROLL";
                    break;
                case 9:
                    table = "KSLINES";
                    break;
                case 10:
                    table = "CLFICHE";
                    break;
                default:
                    return;
            }
            items = DatabaseHandle.instance.getColumns(table);
            ficheType = table;
        }
    }

    /**
     * Multiplies by 100, rounds and divides back. For example, 12.3456 becomes 12.35. Math.round
     * rounds halves upward, so -0.125 becomes -0.12.
     */
    public static double roundToCents(double d) {return  (double)((long)Math.round(d*100))/100;}

    // Client balance update. Values inserted/updated to GNTOTCL
    public static void updateClientTotals(SQLiteDatabase db,Integer clRef, byte debitCode,double dblDebit, double dblCredit,short branch){
        // The net amount goes to one side only. Debit 100 and credit 30 give CREDIT 70 and DEBIT 0
        // when debitCode is nonzero, or DEBIT 70 and CREDIT 0 when it is 0. The stored row is
        // increased by these values, not replaced.
        if(debitCode!=0){
            dblCredit=dblDebit-dblCredit;dblDebit=0.0;
        }else{
            dblDebit=dblDebit-dblCredit;dblCredit=0.0;
        }
        // Update GNTOTCL for the specific client
        // First try an update with the current value from db increased by the totals
        Integer iRecordUpdated=0; // number of updated rows, stays 0 whenever the update request fails
        ContentValues cv= new ContentValues(); // values
        try {
            // The existing row is read through DatabaseHandle.instance, while the update and
            // insert below use the db argument. The key is always CARDREF, TOTTYP 1 and BRANCH.
            Cursor cr = DatabaseHandle.instance.selectCursor("GNTOTCL", "CARDREF=? AND TOTTYP=? AND BRANCH=?", new String[]{String.valueOf(clRef), String.valueOf(1), String.valueOf(branch)});
            if (cr.moveToFirst()) { // record found, get values from db and increase with totals extracted above
                cv.put("DEBIT", cr.getDouble(cr.getColumnIndex("DEBIT")) + dblDebit);
                cv.put("CREDIT", cr.getDouble(cr.getColumnIndex("CREDIT")) + dblCredit);
            }
            cr.close(); // clean resources
        }catch (Exception ee){} // ignored
        // When no GNTOTCL row was found, cv stays empty and SQLiteDatabase.update rejects empty
        // values by throwing, so the catch leaves iRecordUpdated at 0 and the insert below runs
        // instead.
        try {iRecordUpdated= db.update("GNTOTCL",cv,"CARDREF=? AND TOTTYP=? AND BRANCH=?",new String[]{String.valueOf(clRef),String.valueOf(1),String.valueOf(branch)});}
        catch(Exception ee){} // ignored
        if(iRecordUpdated==0) { // no update was performed. add as new record
            ContentValues c = new ContentValues();
            c.put("CARDREF", clRef);
            c.put("TOTTYP", (byte) 1);
            c.put("DEBIT", dblDebit);c.put("CREDIT", dblCredit);
            c.put("BRANCH", branch);
            db.insert("GNTOTCL", null, c);
        }
    }


    public static void updateStockTotals(SQLiteDatabase db,int stRef, short branch, short inventory, double dblDebit,double dblCredit,short  fiche){
        // Fiche codes 61 to 64 leave stock totals untouched.
        if(fiche==61 || fiche==62 ||
           fiche==63 || fiche==64){return;}
        // The sign of the change follows the inventory code. Inventory 1 or 2 with debit 5 and
        // credit 2 adds 3 to ONHAND, while any other code with the same amounts adds -3. One side
        // is always zeroed, so ONHAND adds their sum.
        if(inventory==1 || inventory==2){dblDebit=dblDebit-dblCredit;dblCredit=0.0;}
        else{dblCredit=dblCredit-dblDebit;dblDebit=0.0;}
        //amount sign depends on inout code
        //update global stock totals
        for(int invTot=0;invTot<2;invTot++){ // do 1st for invennr=-1, then for input invennr
            // Each call updates two rows, the overall row with INVENNO -1 and the branch row. If
            // branch is itself -1, both passes hit the same row and the change is applied twice.
            short invennr=(invTot==0)?(short)-1:branch;
            Integer iRecordUpdated=0; // 0 when the update request fails
            ContentValues cv= new ContentValues(); // values to update, if record is found
            try {
                Cursor cr = DatabaseHandle.instance.selectCursor("GNTOTST", "(INVENNO=?) AND (STOCKREF=?)", new String[]{String.valueOf(invennr), String.valueOf(stRef)});
                if (cr.moveToFirst()) { // record found, get values from db and increase with totals extracted above
                    cv.put("ONHAND", cr.getDouble(cr.getColumnIndex("ONHAND")) + dblDebit + dblCredit);
                }
                cr.close();
            }catch (Exception ee){}// ignored
            // Same rule as for client totals. An empty cv makes update throw, the count stays 0,
            // and a new row is inserted with the change as its ONHAND.
            try {iRecordUpdated= db.update("GNTOTST",cv,"(INVENNO=?) AND (STOCKREF=?)",new String[]{String.valueOf(invennr),String.valueOf(stRef)});}
            catch(Exception ee){}// if no update has been done, insert new record
            if(iRecordUpdated==0) {
                ContentValues c = new ContentValues();
                c.put("INVENNO", invennr);
                c.put("STOCKREF", stRef);
                c.put("ONHAND", dblDebit + dblCredit);
                c.put("TEMPIN", 0);
                c.put("TEMPOUT", 0);
                db.insert("GNTOTST", null, c);
            }
        }
    }

    public final Row getRecords() {return ledger;}
    public final String getText() {return errorMessage;}

}
