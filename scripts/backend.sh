#!/bin/bash
# Prepares the backend stand-in (stubs/backend) for the test JVM: target/hosts points every host in
# stubs/hosts at one loopback address of this checkout's own (so that two checkouts can run their
# tests side by side), and a self-signed certificate for those hosts with the trust store that
# holds it.
set -e
cd "$(dirname "$0")/.."
mkdir -p target
n=$(pwd | cksum | cut -d' ' -f1)
address=127.$((n % 200 + 20)).$((n / 200 % 250 + 2)).1
sed "/ localhost$/! s/^127\.0\.0\.1 /$address /" stubs/hosts > target/hosts
[ -f target/backend-trust.p12 ] && exit 0
san=$(grep -v '^#' stubs/hosts | tr -s ' ' '\n' | grep -E '[a-z]' | sed 's/^/dns:/' | paste -sd, -)
rm -f target/backend.p12 target/backend.crt
keytool -genkeypair -alias backend -keyalg RSA -keysize 2048 -validity 3650 -dname CN=backend.example \
    -ext "SAN=$san" -keystore target/backend.p12 -storetype PKCS12 -storepass backend -keypass backend -noprompt
keytool -exportcert -alias backend -keystore target/backend.p12 -storepass backend -file target/backend.crt
keytool -importcert -alias backend -file target/backend.crt -keystore target/backend-trust.p12 -storetype PKCS12 \
    -storepass backend -noprompt
