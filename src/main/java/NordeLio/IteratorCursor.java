/*
 * Adapts an Iterator to the Cursor interface. next advances the iterator and caches the element,
 * and getCurrent returns that cached element.
 */
package NordeLio;

import java.util.Iterator;

class IteratorCursor implements Cursor {
   private Iterator iterator = null;
   private Object current = null;

   IteratorCursor(Iterator iterator) {
      this.iterator = iterator;
   }

   @Override
   public boolean next() {
      if (!this.iterator.hasNext()) {
         return false;
      } else {
         this.current = this.iterator.next();
         return true;
      }
   }

   @Override
   public Object getCurrent() {
      // Returns null before the first next call, and keeps the last element after next has
      // returned false.
      return this.current;
   }
}
