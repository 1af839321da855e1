/*
 * Tests FressianSerde in two ways. Directly, it round-trips a nested Clojure map and checks that
 * null passes through unchanged in both directions. Inside Kafka Streams, it serves as the default
 * key and value serde of a topology run in TopologyTestDriver, which adds :seen true to each value
 * map.
 */
package sybelio.serdes;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import clojure.java.api.Clojure;
import clojure.lang.RT;

import java.util.List;
import java.util.Properties;

import org.apache.kafka.streams.KeyValue;
import org.apache.kafka.streams.StreamsBuilder;
import org.apache.kafka.streams.StreamsConfig;
import org.apache.kafka.streams.TestInputTopic;
import org.apache.kafka.streams.TestOutputTopic;
import org.apache.kafka.streams.TopologyTestDriver;
import org.junit.Test;

public class FressianSerdeTest {
	/**
	 * JUnit 4 builds a new test object for each test method, so each test gets its own instance.
	 */
	private final FressianSerde serde = new FressianSerde();

	@Test
	public void roundTripsClojureDataAndNull() {
		// Keywords, strings, a long, a double, nested vectors, a set and a nil value must all
		// decode equal to what was written.
		Object value = Clojure.read("{:k :v, :s \"text\", :n 42, :d 1.5, :vec [1 [2]], :set #{:a \"b\"}, :none nil}");
		assertEquals(value, serde.deserializer().deserialize("t", serde.serializer().serialize("t", value)));
		// false is Fressian's one byte 0xF6: not taken for nil, and no spare bytes of the buffer.
		assertArrayEquals(new byte[] {(byte) 0xF6}, serde.serializer().serialize("t", false));
		// Null becomes a null byte array, not an encoded nil.
		assertNull(serde.serializer().serialize("t", null));
		assertNull(serde.deserializer().deserialize("t", null));
		serde.close();
	}

	@Test
	public void servesAsKafkaStreamsDefaultSerde() {
		StreamsBuilder builder = new StreamsBuilder();
		// The default serde decodes values to Clojure maps, so RT.assoc can add a key; the result
		// is then re-encoded for "out".
		builder.stream("in").mapValues(v -> RT.assoc(v, Clojure.read(":seen"), true)).to("out");
		Properties props = new Properties();
		props.put(StreamsConfig.APPLICATION_ID_CONFIG, "fressian-serde-test");
		props.put(StreamsConfig.DEFAULT_KEY_SERDE_CLASS_CONFIG, FressianSerde.class);
		props.put(StreamsConfig.DEFAULT_VALUE_SERDE_CLASS_CONFIG, FressianSerde.class);
		try (TopologyTestDriver driver = new TopologyTestDriver(builder.build(), props)) {
			TestInputTopic in = driver.createInputTopic("in", serde.serializer(), serde.serializer());
			TestOutputTopic out = driver.createOutputTopic("out", serde.deserializer(), serde.deserializer());
			in.pipeInput(Clojure.read(":a"), Clojure.read("{:n 1}"));
			in.pipeInput(Clojure.read("[:b 2]"), Clojure.read("{:n 2}"));
			// Keys pass through unchanged, and the vector key decodes equal to the one written.
			assertEquals(List.of(new KeyValue(Clojure.read(":a"), Clojure.read("{:n 1, :seen true}")),
					new KeyValue(Clojure.read("[:b 2]"), Clojure.read("{:n 2, :seen true}"))),
					out.readKeyValuesToList());
		}
	}
}
