/*
 * Checks, through Clojure's load-string, how a proxy implementing CompletionHandler behaves:
 * success and failure callbacks from an asynchronous file write, errors for methods given no
 * function, rebinding with update-proxy, and Object method overrides and defaults.
 */
package konserve.filestore.proxy$java.lang;

import clojure.java.api.Clojure;
import org.junit.Test;

import static org.junit.Assert.*;

public class ProxyTest {
   /**
    * Each call re-evaluates a prelude defining write, which writes five zero bytes at offset 0 of
    * a fresh temp file with attachment :a, closing the channel first when close? is true; it
    * returns what the handler delivers, or nil after 5000 ms, and the appended code's value is
    * returned.
    */
   static Object clj(String code) {
      return Clojure.var("clojure.core", "load-string").invoke("(ns konserve.filestore (:import java.nio.channels.CompletionHandler))"
         + "(defn write [close? h] (let [p (promise) c (java.nio.channels.AsynchronousFileChannel/open"
         + " (.toPath (doto (java.io.File/createTempFile \"job\" \"\") .deleteOnExit)) (into-array [java.nio.file.StandardOpenOption/WRITE]))]"
         + " (if close? (.close c)) (.write c (java.nio.ByteBuffer/allocate 5) 0 :a (h p)) (deref p 5000 nil)))" + code);
   }

   /**
    * Built with no method functions, so every method falls to the proxy's defaults.
    */
   static final Object$CompletionHandler$5d837b80 EMPTY = (Object$CompletionHandler$5d837b80) clj("(proxy [CompletionHandler] [])");

   @Test
   public void completed() {
      // The buffer holds five bytes, so completed receives 5 and attachment :a.
      assertEquals("[5 :a]", clj("(write false #(proxy [CompletionHandler] [] (completed [r a] (deliver % [r a]))))").toString());
   }

   @Test
   public void failedAndMissingFns() {
      // Writing to the already closed channel routes to failed.
      assertEquals("[java.nio.channels.ClosedChannelException :a]",
         clj("(write true #(proxy [CompletionHandler] [] (failed [e a] (deliver % [(class e) a]))))").toString());
      // An unmapped interface method throws UnsupportedOperationException whose message is the
      // method name.
      assertEquals("completed", assertThrows(UnsupportedOperationException.class, () -> EMPTY.completed(1, 2)).getMessage());
      assertEquals("failed", assertThrows(UnsupportedOperationException.class, () -> EMPTY.failed(null, 2)).getMessage());
   }

   @Test
   public void rebinding() {
      // The update-proxy function gets the proxy itself first, so %2 is the atom and %3 is 1;
      // failed and completed are then mapped, giving count 2.
      assertEquals("[1 2]", clj("(let [p (atom 0) h (proxy [CompletionHandler] [] (failed [e a]))] (update-proxy h"
         + " {\"completed\" #(reset! %2 %3)}) (.completed h p 1) [@p (count (proxy-mappings h))])").toString());
   }

   @Test
   public void objectMethods() {
      assertEquals("[\"h\" 7 true :c]", clj("(let [h (proxy [CompletionHandler] [] (toString [] \"h\") (hashCode [] 7)"
         + " (equals [o] true) (clone [] :c))] [(str h) (.hashCode h) (.equals h 1) (.clone h)])").toString());
      // Without overrides, equals and hashCode are identity-based.
      assertTrue(EMPTY.equals(EMPTY) && !EMPTY.equals(1) && EMPTY.hashCode() == System.identityHashCode(EMPTY));
      assertTrue(EMPTY.toString().endsWith("5d837b80@" + Integer.toHexString(EMPTY.hashCode())));
      assertThrows(CloneNotSupportedException.class, EMPTY::clone);
   }
}
