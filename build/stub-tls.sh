#!/usr/bin/env bash
# Makes what the tests need to reach the local stub server (stubs/server) under the outside names the
# app uses: a hosts file for -Djdk.net.hosts.file (the recommended-apps host, localhost and this
# machine's name -> 127.0.0.1) and a certificate for that host (server.p12, served by the stub) with a
# trust store holding it (truststore.p12, for -Djavax.net.ssl.trustStore). Run by Maven before the tests.
set -euo pipefail
D=${1:-target}/stub
HOST=recommend.example
PASS=changeit
mkdir -p "$D"
echo "127.0.0.1 localhost $HOST $(uname -n)" > "$D/hosts"
if [[ ! -f $D/truststore.p12 ]]; then
  rm -f "$D/server.p12" "$D/stub.crt"
  keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=$HOST" \
    -ext "SAN=dns:$HOST,dns:localhost" -keystore "$D/server.p12" -storetype PKCS12 \
    -storepass $PASS -keypass $PASS
  keytool -exportcert -alias stub -keystore "$D/server.p12" -storepass $PASS -file "$D/stub.crt"
  keytool -importcert -noprompt -alias stub -file "$D/stub.crt" -keystore "$D/truststore.p12" \
    -storetype PKCS12 -storepass $PASS
fi
