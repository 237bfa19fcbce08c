package app.janus.peer;

/**
 * Four singleton markers; distinct instances can be told apart by identity or type.
 */
public interface Marker {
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
