/*
 * Table model that keeps its rows, columns and keys in three vectors and supplies default row,
 * column and key objects to the base class through the factory methods. Result and process
 * notifications go to the first constructor argument when it implements TableListener.
 * Notifications are dropped silently when it does not.
 */
package NordeLio;

import java.util.Vector;

public class EventForwardingTable extends TableBase<TableRow, TableColumn, TableKey> {
   private Vector rowsBuffer = new Vector();
   private Vector columnsBuffer = new Vector();
   private Vector keysBuffer = new Vector();
   private TableListener listener = null;

   public EventForwardingTable(Object listenerObject, Object list) {
      super(listenerObject, list, 0);
      if (listenerObject instanceof TableListener) {
         this.listener = (TableListener)listenerObject;
      }

   }

   @Override
   protected TableRow createRow() {
      return new TableRow();
   }

   @Override
   protected TableColumn createColumn() {
      return new TableColumn();
   }

   @Override
   protected TableKey createKey() {
      return new TableKey();
   }

   @Override
   protected Vector getRows() {
      // Fields are still null if this runs during the base constructor, before the field
      // initializers. The check then returns a fresh vector instead of null. The same applies to
      // getColumns and getKeys.
      if (this.rowsBuffer == null) {
         this.rowsBuffer = new Vector();
      }

      return this.rowsBuffer;
   }

   @Override
   protected Vector getColumns() {
      if (this.columnsBuffer == null) {
         this.columnsBuffer = new Vector();
      }

      return this.columnsBuffer;
   }

   @Override
   protected Vector getKeys() {
      if (this.keysBuffer == null) {
         this.keysBuffer = new Vector();
      }

      return this.keysBuffer;
   }

   @Override
   public void notifyResult(int operationCode, int resultCode, boolean[] isDuplicated) {
      // Forwarded unchanged, including the isDuplicated array.
      if (this.listener != null) {
         this.listener.notifyResult(operationCode, resultCode, isDuplicated);
      }

   }

   @Override
   public void notifyProcess(int fixedID, String processName, String key, long processID, String processID1, String switchKey, String switchValue) {
      if (this.listener != null) {
         this.listener.notifyProcess(fixedID, processName, key, processID, processID1, switchKey, switchValue);
      }

   }
}
