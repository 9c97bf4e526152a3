#!/bin/bash
# Set-up for a start on this machine (stand-in for the maker's installer), run from the project root
# after `mvn -B verify`: makes the TS API keys (client key store app/data/homeclient.ubr) and the
# application data store under app/AppData with the secure configuration for the given session key.
# Usage: stubs/tsapi/setup.sh <session key>
set -e
cd "$(dirname "$0")/../.."
PASS=${TSAPI_STORE_PASSWORD:-homeclient}
bash stubs/tsapi/make-keys.sh app/data/homeclient.ubr stubs/tsapi/keys
java -Djna.library.path=target/native -cp "target/classes:$(cat target/classpath.txt)" \
  com.garvatix.tsapi.server.SecureConfigurationSetup "$1" "app/AppData/Airbus/Taqto HomeClient" "$PASS"
