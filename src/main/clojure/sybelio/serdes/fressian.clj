(ns sybelio.serdes.fressian
  "The functions behind sybelio.serdes.FressianSerde, one a method."
  (:require [clojure.data.fressian :as fressian])
  (:import (org.apache.kafka.common.serialization Deserializer Serializer)))

(defn FressianSerde-configure
  "Nothing to configure: the serde holds no state."
  [this configs key?])

(defn FressianSerde-close
  "Nothing to release."
  [this])

(defn FressianSerde-serializer
  [this]
  (reify Serializer
    (serialize [_ topic data]
      (when (some? data)
        (let [buf (fressian/write data)
              bytes (byte-array (.remaining buf))]
          (.get buf bytes)
          bytes)))))

(defn FressianSerde-deserializer
  [this]
  (reify Deserializer
    (deserialize [_ topic bytes]
      (when bytes
        (fressian/read bytes)))))
