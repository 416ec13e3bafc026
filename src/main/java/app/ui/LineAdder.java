/*
 * Adds a serial or lot line, given as a map keyed by column names, to the activity's serialLines
 * unless it is already there. It checks twice. First it looks in serialLines for the same SLREF
 * and STTRANSREF. Then, in the current document's line table, it looks in the SLTRANS sub-lines of
 * each LINETYPE 0 line for the same SLREF. A toast appears when the document already holds the
 * serial, and a new ItemRecord is built from the map only when neither check finds a match.
 */
package app.ui;

import app.core.ItemRecord;
import app.ledger.DocumentLines;
import app.ledger.Record;

import com.lanterex.mobile.LinesEntryActivity;
import com.lanterex.mobile.OrderEnterActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public final class LineAdder {

  public final LinesEntryActivity activity;

  public void add(HashMap map) {

    Object target = null;
    Iterator iterator = this.activity.serialLines.iterator();

    // The labelled break keeps the first match in target; the outer while(true) runs once, and its
    // plain break ends it with target still null when nothing matched.
    findExisting:
    while (true) {
      while (iterator.hasNext()) {
        Object candidate = iterator.next();
        ItemRecord itemInfo = (ItemRecord) candidate;
        // Both SLREF and STTRANSREF must match, so the same SLREF under another transaction
        // reference does not count as existing here.
        if (itemInfo.slRef == StringHelper.getIntFromMap(map, "SLREF")) {
          int transRef = StringHelper.getIntFromMap(map, "STTRANSREF");
          if (itemInfo.inTransRef == transRef) {
            target = candidate;
            break findExisting;
          }
        }
      }

      break;
    }

    ItemRecord existing = (ItemRecord) target;
    DocumentLines dc =
        (DocumentLines) OrderEnterActivity.session.ledger.getField(this.activity.getLineTable()).getLines();
    Record[] records = dc.rows;

    Iterable listOfLines = new ArrayList();
    Record[] copyA = records;
    int count = records.length;

    Record record;
    for (int index = 0; index < count; ++index) {
      record = copyA[index];
      // Only lines whose LINETYPE is 0 take part in the duplicate check below; all other lines are
      // skipped.
      if (record.getField("LINETYPE").getIntValue().equals(0)) {
        ((ArrayList) listOfLines).add(record);
      }
    }

    boolean alreadyAdded = false;
    Iterator arrayC = listOfLines.iterator();

    findSerial:
    while (arrayC.hasNext()) {
      record = (Record) arrayC.next();
      DocumentLines subLines = (DocumentLines) record.getField("SLTRANS").getLines();
      Record[] subRows = subLines.rows;
      int subCount = subRows.length;

      for (int subIndex = 0; subIndex < subCount; ++subIndex) {
        Record subRecord = subRows[subIndex];
        // Unlike the first check, only SLREF is compared, so SLREF 15 under any type-0 line blocks
        // the add whatever its STTRANSREF.
        if (subRecord.getField("SLREF").getIntValue().equals(ReportUtils.toIntegerOrZero(map.get("SLREF")))) {
          alreadyAdded = true;
          break findSerial;
        }
      }
    }

    // The toast covers only a match in the document; a match found only in serialLines skips the
    // add without any message.
    if (alreadyAdded) {
      AppUtils.showToast(this.activity, "Listeye eklenmiş!");
    }

    if (existing == null && !alreadyAdded) {
      // value is read but not used
      OrderEnterActivity.session.ledger.getField("LOGICALREF").getIntValue().intValue();

      // LOGICALREF fills the first two arguments and REMAMOUNT is passed twice, in the sixth and
      // fourteenth positions.
      this.activity
              .serialLines
              .add(
                      new ItemRecord(
                              StringHelper.getIntFromMap(map, "LOGICALREF"),
                              StringHelper.getIntFromMap(map, "LOGICALREF"),
                              
                              ReportUtils.toIntegerOrZero(map.get("SLREF")),
                              ReportUtils.toShortOrZero(map.get("SLTYPE")),
                              ReportUtils.toShortOrZero(map.get("SLSTATE")),
                              ReportUtils.toDoubleOrZero(map.get("REMAMOUNT")),
                              StringHelper.getString(map, "SLCODE"),
                              StringHelper.getString(map, "SLNAME"),
                              StringHelper.getIntFromMap(map, "STTRANSREF"),
                              true,
                              StringHelper.getIntFromMap(map, "UOMREF"),
                              ReportUtils.toDoubleOrZero(map.get("UINFO1")),
                              ReportUtils.toDoubleOrZero(map.get("UINFO2")),
                              ReportUtils.toDoubleOrZero(map.get("REMAMOUNT")),
                              StringHelper.getString(map, "EXPDATE")));
    }
  }

  public LineAdder(LinesEntryActivity activity) {
    this.activity = activity;
  }
}
