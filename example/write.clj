(ns konserve.filestore
  (:import [java.nio.channels AsynchronousFileChannel CompletionHandler]
           [java.nio.file StandardOpenOption]))

(let [[path text] *command-line-args*
      channel (AsynchronousFileChannel/open
               (.toPath (java.io.File. path))
               (into-array [StandardOpenOption/CREATE StandardOpenOption/WRITE]))
      write #(let [done (promise)]
               (.write channel (java.nio.ByteBuffer/wrap (.getBytes text)) 0 %
                       (proxy [CompletionHandler] []
                         (completed [result attachment] (deliver done ["completed:" result "bytes," attachment]))
                         (failed [error attachment] (deliver done ["failed:" (str error) attachment]))))
               (apply println @done))]
  (write :open)
  (.close channel)
  (write :closed))
