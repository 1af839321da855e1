/*
 * Implements Kafka's Serde interface by looking up, on each call, a function held in a Clojure var
 * of the sybelio.serdes.fressian namespace and invoking it with this instance as first argument.
 * Class initialization interns the vars and then loads that namespace, which can bind them before
 * any instance method runs. The Object methods fall back to inherited behaviour when their var is
 * unbound or holds nil. configure, serializer, deserializer, close and main throw
 * UnsupportedOperationException in that case.
 */
package sybelio.serdes;

import clojure.lang.IFn;
import clojure.lang.RT;
import clojure.lang.Util;
import clojure.lang.Var;

import java.util.Map;

import org.apache.kafka.common.serialization.Deserializer;
import org.apache.kafka.common.serialization.Serde;
import org.apache.kafka.common.serialization.Serializer;

// Each method delegates to the matching function in the sybelio.serdes.fressian namespace.
public class FressianSerde implements Serde {
	/**
	 * Each method reads its var afresh on every call, so a binding made after class initialization
	 * still takes effect.
	 */
	private static final Var mainVar = Var.internPrivate("sybelio.serdes.fressian", "FressianSerde-main");
	private static final Var equalsVar = Var.internPrivate("sybelio.serdes.fressian", "FressianSerde-equals");
	private static final Var toStringVar = Var.internPrivate("sybelio.serdes.fressian", "FressianSerde-toString");
	private static final Var hashCodeVar = Var.internPrivate("sybelio.serdes.fressian", "FressianSerde-hashCode");
	private static final Var cloneVar = Var.internPrivate("sybelio.serdes.fressian", "FressianSerde-clone");
	private static final Var configureVar = Var.internPrivate("sybelio.serdes.fressian",
			"FressianSerde-configure");
	private static final Var serializerVar = Var.internPrivate("sybelio.serdes.fressian",
			"FressianSerde-serializer");
	private static final Var deserializerVar = Var.internPrivate("sybelio.serdes.fressian",
			"FressianSerde-deserializer");
	private static final Var closeVar = Var.internPrivate("sybelio.serdes.fressian", "FressianSerde-close");

	static {
		try {
			// Loads the namespace relative to this class; any failure aborts class initialization.
			Util.loadWithClass("/sybelio/serdes/fressian", FressianSerde.class);
		}
		catch (Throwable throwable) {
			throw FressianSerde.rethrow(throwable);
		}
	}

	public boolean equals(Object other) {
		Var implVar=FressianSerde.equalsVar;
		// An unbound var and a var bound to nil both yield null here, selecting the inherited
		// equals.
		Object impl=implVar.isBound()?implVar.get():null;
		if (impl != null) {
			// The function's result must be a Boolean: nil throws NullPointerException and any
			// other type throws ClassCastException.
			return ((Boolean)((IFn)impl).invoke(this, other)).booleanValue();			
		} else
      return super.equals(other);
	}

	public String toString() {
		Var implVar=FressianSerde.toStringVar;
		Object impl=implVar.isBound()?implVar.get():null;
		if (impl != null) {
			return (String)((IFn)impl).invoke(this);			
		} else
      return super.toString();
	}

	public int hashCode() {
		Var implVar=FressianSerde.hashCodeVar;
		Object impl=implVar.isBound()?implVar.get():null;
		if (impl != null) {
			// Any Number result is accepted and narrowed with intValue, so a long beyond int range
			// keeps only its low 32 bits.
			return ((Number)((IFn)impl).invoke(this)).intValue();
		} else
      return super.hashCode();
	}

	public Object clone() {
		// The try exists because super.clone declares the checked CloneNotSupportedException,
		// which rethrow passes on undeclared.
		try {
			Var implVar=FressianSerde.cloneVar;
			Object impl=implVar.isBound()?implVar.get():null;
			if (impl != null) {
				return ((IFn)impl).invoke(this);
			} else
		    return super.clone();
		}
		catch (Throwable throwable) {
			throw FressianSerde.rethrow(throwable);
		}
	}

  public void configure(Map configs, boolean isKey) {
		Var implVar=FressianSerde.configureVar;
		Object impl=implVar.isBound()?implVar.get():null;

		if (impl != null) {
      ((IFn)impl).invoke(this, configs, (isKey)?Boolean.TRUE:Boolean.FALSE);
      return;
    }

    throw new UnsupportedOperationException("configure (sybelio.serdes.fressian/FressianSerde-configure not defined?)");
  }

  public Serializer serializer() {
		Var implVar=FressianSerde.serializerVar;
		Object impl=implVar.isBound()?implVar.get():null;
		if (impl != null) {
			// The returned object must implement Kafka's Serializer, or the cast throws
			// ClassCastException.
			return (Serializer)((IFn)impl).invoke(this);
    } else
      throw new UnsupportedOperationException("serializer (sybelio.serdes.fressian/FressianSerde-serializer not defined?)");
  }

  public Deserializer deserializer() {
		Var implVar=FressianSerde.deserializerVar;
		Object impl=implVar.isBound()?implVar.get():null;
		if (impl != null) {
			return (Deserializer)((IFn)impl).invoke(this);	
    } else
		  throw new UnsupportedOperationException("deserializer (sybelio.serdes.fressian/FressianSerde-deserializer not defined?)");
  }

  public void close() {
		Var implVar=FressianSerde.closeVar;
		Object impl=implVar.isBound()?implVar.get():null;
		if (impl != null) {
			((IFn)impl).invoke(this);
      return;
    }
    // Unlike the Object methods, close has no inherited fallback, so a missing function makes
    // every close call fail.
    throw new UnsupportedOperationException("close (sybelio.serdes.fressian/FressianSerde-close not defined?)");
  }

	public static void main(String[] args) {
		Var implVar=FressianSerde.mainVar;
		Object impl=implVar.isBound()?implVar.get():null;
		if (impl != null) {
			((IFn)impl).applyTo(RT.seq(args));
      return;
    }
    throw new UnsupportedOperationException("sybelio.serdes.fressian/FressianSerde-main not defined");
	}

	// Rethrows any throwable, checked or not, without declaring it.
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// The cast to T is unchecked and erased, so the throwable escapes unchanged. The
		// RuntimeException return type lets callers write throw, which satisfies flow analysis.
		throw (T) thrown;
	}
}
