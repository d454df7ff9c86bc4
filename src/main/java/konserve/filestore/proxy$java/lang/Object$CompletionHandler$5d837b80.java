/*
 * Routes java.nio CompletionHandler callbacks and the Object methods to Clojure functions, looked
 * up by method name in a replaceable map. Every call fetches its function again, so a newly
 * installed map affects later calls. Object methods fall back to the superclass when no function
 * is found, while completed and failed throw instead.
 */
package konserve.filestore.proxy$java.lang;

import clojure.lang.IFn;
import clojure.lang.IPersistentMap;
import clojure.lang.IProxy;
import clojure.lang.RT;
import clojure.lang.Util;

import java.nio.channels.CompletionHandler;

public class Object$CompletionHandler$5d837b80 implements IProxy, CompletionHandler {
   /**
    * Volatile, so a map installed on one thread is visible to the I/O thread that runs the
    * callbacks.
    */
   private volatile IPersistentMap __clojureFnMap;

   public void __initClojureFnMappings(IPersistentMap map) {
      this.__clojureFnMap = map;
   }

   public void __updateClojureFnMappings(IPersistentMap map) {
      // Adds the given entries on top of the current ones, with matching names replaced; the map
      // must be initialized first.
      this.__clojureFnMap = (IPersistentMap)this.__clojureFnMap.cons(map);
   }

   public IPersistentMap __getClojureFnMappings() {
      return this.__clojureFnMap;
   }

   public boolean equals(Object other) {
      IFn fn = (IFn)RT.get(this.__clojureFnMap, "equals");
      return fn != null?((Boolean)fn.invoke(this, other)).booleanValue():super.equals(other);
   }

   public String toString() {
      IFn fn = (IFn)RT.get(this.__clojureFnMap, "toString");
      return fn != null?(String)fn.invoke(this):super.toString();
   }

   public int hashCode() {
      IFn fn = (IFn)RT.get(this.__clojureFnMap, "hashCode");
      return fn != null?((Number)fn.invoke(this)).intValue():super.hashCode();
   }

   public Object clone() {
      try {
         IFn fn = (IFn)RT.get(this.__clojureFnMap, "clone");
         return fn != null?fn.invoke(this):super.clone();
      } catch (Throwable thrown) {
         // Rethrows checked exceptions such as CloneNotSupportedException without declaring them.
         throw Util.sneakyThrow(thrown);
      }
   }

   public void completed(Object result, Object attachment) {
      IFn fn = (IFn)RT.get(this.__clojureFnMap, "completed");
      if(fn != null) {
         // The function receives this handler first, then the result and attachment.
         fn.invoke(this, result, attachment);
      } else {
         throw new UnsupportedOperationException("completed");
      }
   }

   public void failed(Throwable error, Object attachment) {
      IFn fn = (IFn)RT.get(this.__clojureFnMap, "failed");
      if(fn != null) {
         fn.invoke(this, error, attachment);
      } else {
         throw new UnsupportedOperationException("failed");
      }
   }
}
