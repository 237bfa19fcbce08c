package app.janus.peer;

/**
 * Four singleton markers; distinct instances can be told apart by identity or type.
 */
public interface Marker {
    /** Restart ICE on the current peer. */
    Marker IceRestart = MarkerOne.INSTANCE;
    /** The connection failed: reconnect, backing off while it keeps failing. */
    Marker Failure = MarkerTwo.INSTANCE;
    /** The meeting node (re)started: reconnect a peer that is not connected. */
    Marker NodeStarted = MarkerThree.INSTANCE;
    /** Publish again (the capturer or its config changed). */
    Marker RestartPublish = MarkerFour.INSTANCE;

    static final class MarkerOne implements Marker {
        public static final MarkerOne INSTANCE = new MarkerOne();

        private MarkerOne() {
        }
    }

    static final class MarkerTwo implements Marker {
        public static final MarkerTwo INSTANCE = new MarkerTwo();

        private MarkerTwo() {
        }
    }

    static final class MarkerThree implements Marker {
        public static final MarkerThree INSTANCE = new MarkerThree();

        private MarkerThree() {
        }
    }

    static final class MarkerFour implements Marker {
        public static final MarkerFour INSTANCE = new MarkerFour();

        private MarkerFour() {
        }
    }
}
