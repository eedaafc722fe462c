package config;

import java.util.UUID;

/**
 * Settings that are fixed for the program.
 */
public final class Config {

    /**
     * The ports and the Bluetooth service UUID that two players' devices use to find and join each
     * other.
     */
    public static final class NetworkDefaults {
        /**
         * Both devices must use the same ports and UUID to find each other. The UDP port is the
         * TCP port plus one.
         */
        public static int getTcpPort() {
            return 10247;
        }

        public static int getUdpPort() {
            return 10248;
        }

        public static UUID getUuid() {
            return UUID.fromString("5f3b2a1c-7d4e-4c8a-9b6f-2e1d0c3b4a59");
        }
    }
}
