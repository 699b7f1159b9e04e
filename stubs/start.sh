#!/bin/bash
# Starts the chat server's stand-ins: Prosody with stubs/prosody.cfg.lua (data, log and pid file in BUILD_DIR/prosody),
# then stubs/chatserver/ChatServer in the foreground (REST on port 8080, join_v2 on port 80, its users kept in
# BUILD_DIR/chatserver-users.json), compiled by Maven into BUILD_DIR (default target). Both keep their state between
# runs; deleting those files starts them afresh. Ctrl-C stops both.
# "stubs/start.sh prosody" starts Prosody only, in the background, for tests that start ChatServer in their own JVM.
set -e
cd "$(dirname "$0")/.."
BUILD_DIR="${BUILD_DIR:-$PWD/target}"
export PROSODY_DATA="$BUILD_DIR/prosody"
mkdir -p "$PROSODY_DATA"
# Prosody's TLS certificate for localhost, self-signed, made once, and a trust store that holds it for the JVM that
# plays the device (-Djavax.net.ssl.trustStore in the pom), as the app's XMPP login requires TLS. They stay in
# target/tls whatever the build dir, so that a build elsewhere trusts the Prosody that another one started.
export PROSODY_TLS="$PWD/target/tls"
if [ ! -f "$PROSODY_TLS/truststore.p12" ]; then
    mkdir -p "$PROSODY_TLS"
    openssl req -x509 -newkey rsa:2048 -nodes -days 3650 -subj /CN=localhost -addext subjectAltName=DNS:localhost \
        -keyout "$PROSODY_TLS/localhost.key" -out "$PROSODY_TLS/localhost.crt" 2>/dev/null
    keytool -importcert -noprompt -alias localhost -file "$PROSODY_TLS/localhost.crt" -storetype PKCS12 \
        -keystore "$PROSODY_TLS/truststore.p12" -storepass changeit >/dev/null
fi
prosody --config "$PWD/stubs/prosody.cfg.lua" -F >"$PROSODY_DATA/console.log" 2>&1 &
PROSODY_PID=$!
for i in $(seq 50); do
    (echo >/dev/tcp/127.0.0.1/5222) 2>/dev/null && break
    sleep 0.2
done
(echo >/dev/tcp/127.0.0.1/5222) 2>/dev/null || { cat "$PROSODY_DATA/console.log" "$PROSODY_DATA/prosody.log"; exit 1; }
echo "Prosody runs (pid $PROSODY_PID, data in $PROSODY_DATA)"
[ "$1" = prosody ] && exit 0
trap 'kill $PROSODY_PID' EXIT
mvn -q -B compile -Dbuild.dir="$BUILD_DIR"
mvn -q -B dependency:build-classpath -DincludeScope=runtime -Dmdep.outputFile="$BUILD_DIR/server.classpath" -Dbuild.dir="$BUILD_DIR"
java -Dchat.users="$BUILD_DIR/chatserver-users.json" -cp "$BUILD_DIR/classes:$(cat "$BUILD_DIR/server.classpath")" \
    chatserver.ChatServer 8080 80
