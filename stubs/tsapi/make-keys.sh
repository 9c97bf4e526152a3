#!/bin/bash
# Key set-up for the TS API server stand-in (com.garvatix.tsapi.server.TsApiServer): creates with
# keytool a server key store and a server trust store (PKCS12), and the client's key store of type
# UBER (Bouncy Castle), which the client also uses as its trust store: it holds the client's key
# and the server's certificate; the server trust store holds the client's certificate.
#
# Usage: stubs/tsapi/make-keys.sh [client key store] [server key dir]
#   client key store  default data/homeclient.ubr (SystemSettings.HomeClient.KeyStore)
#   server key dir    default stubs/tsapi/keys (server-keystore.p12, server-truststore.p12)
# Environment: TSAPI_STORE_PASSWORD (one password for all stores and keys; default "homeclient"),
#   BCPROV_JAR (default: bcprov-jdk18on 1.78.1 in the local Maven repository).
# The client takes the same password from its secure configuration under TsApi.KeyStore.Password
# and TsApi.TrustStore.Password; the server takes it from TSAPI_STORE_PASSWORD.
set -e
CLIENT_STORE=${1:-data/homeclient.ubr}
SERVER_DIR=${2:-stubs/tsapi/keys}
PASS=${TSAPI_STORE_PASSWORD:-homeclient}
BCPROV_JAR=${BCPROV_JAR:-$HOME/.m2/repository/org/bouncycastle/bcprov-jdk18on/1.78.1/bcprov-jdk18on-1.78.1.jar}
if [ ! -f "$BCPROV_JAR" ]; then
  echo "bcprov jar not found: $BCPROV_JAR (run mvn once, or set BCPROV_JAR)" >&2
  exit 1
fi
BC=(-providerpath "$BCPROV_JAR" -providerclass org.bouncycastle.jce.provider.BouncyCastleProvider -storetype UBER)

mkdir -p "$SERVER_DIR" "$(dirname "$CLIENT_STORE")"
SERVER_KS=$SERVER_DIR/server-keystore.p12
SERVER_TS=$SERVER_DIR/server-truststore.p12
WORK=$(mktemp -d)
trap 'rm -rf "$WORK"' EXIT
rm -f "$SERVER_KS" "$SERVER_TS" "$CLIENT_STORE"

# server key, for this machine's names
keytool -genkeypair -noprompt -alias tsapi-server -keyalg RSA -keysize 2048 -validity 3650 \
  -dname "CN=localhost" -ext "SAN=dns:localhost,ip:127.0.0.1" \
  -storetype PKCS12 -keystore "$SERVER_KS" -storepass "$PASS" -keypass "$PASS"
keytool -exportcert -alias tsapi-server -keystore "$SERVER_KS" -storepass "$PASS" -file "$WORK/server.cer"

# client key in the UBER store
keytool -genkeypair -noprompt -alias homeclient -keyalg RSA -keysize 2048 -validity 3650 \
  -dname "CN=homeclient" "${BC[@]}" -keystore "$CLIENT_STORE" -storepass "$PASS" -keypass "$PASS"
keytool -exportcert -alias homeclient "${BC[@]}" -keystore "$CLIENT_STORE" -storepass "$PASS" -file "$WORK/client.cer"

# each side trusts the other
keytool -importcert -noprompt -alias tsapi-server -file "$WORK/server.cer" \
  "${BC[@]}" -keystore "$CLIENT_STORE" -storepass "$PASS"
keytool -importcert -noprompt -alias homeclient -file "$WORK/client.cer" \
  -storetype PKCS12 -keystore "$SERVER_TS" -storepass "$PASS"

echo "client key store: $CLIENT_STORE; server stores: $SERVER_KS, $SERVER_TS"
