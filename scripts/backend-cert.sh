#!/bin/bash
# Makes the backend stand-in's self-signed certificate (stubs/backend), with every host that
# stubs/hosts points here as a subject alternative name, and the trust store the test JVM uses.
set -e
cd "$(dirname "$0")/.."
[ -f target/backend-trust.p12 ] && exit 0
mkdir -p target
san=$(grep -v '^#' stubs/hosts | tr -s ' ' '\n' | grep -E '[a-z]' | sed 's/^/dns:/' | paste -sd, -)
rm -f target/backend.p12 target/backend.crt
keytool -genkeypair -alias backend -keyalg RSA -keysize 2048 -validity 3650 -dname CN=backend.example \
    -ext "SAN=$san,ip:127.0.0.1" -keystore target/backend.p12 -storetype PKCS12 -storepass backend -keypass backend -noprompt
keytool -exportcert -alias backend -keystore target/backend.p12 -storepass backend -file target/backend.crt
keytool -importcert -alias backend -file target/backend.crt -keystore target/backend-trust.p12 -storetype PKCS12 \
    -storepass backend -noprompt
