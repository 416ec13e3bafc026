/*
 * Callback for field value changes, which receives one RecordEvent per change.
 */
package app.ledger;

import java.util.EventListener;

public interface RecordListener extends EventListener {
   void onRecordChanged(RecordEvent event);
}
