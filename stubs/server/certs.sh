#!/bin/sh
# Stand-in for the app's backend servers: makes, once, what their TLS and name lookup need.
#   target/server/keystore.p12  key and self-signed certificate for the three host names
#                               (the server's keystore, and the client JVM's trust store)
#   target/server/hosts         those names mapped to 127.0.0.1 (for -Djdk.net.hosts.file)
# Run from anywhere; paths are relative to the project root. Existing files are kept.
set -eu
cd "$(dirname "$0")/../.."
dir=target/server
mkdir -p "$dir"
if [ ! -f "$dir/keystore.p12" ]; then
    keytool -genkeypair -alias serveur-de-test -keyalg RSA -keysize 2048 -validity 9999 \
        -dname "CN=api.service.example, O=Serveur de test" \
        -ext "SAN=dns:api.service.example,dns:gestion.service.example,dns:itunes.apple.com" \
        -storetype PKCS12 -keystore "$dir/keystore.p12" -storepass changeit -keypass changeit
fi
if [ ! -f "$dir/hosts" ]; then
    echo "127.0.0.1 api.service.example gestion.service.example itunes.apple.com" > "$dir/hosts"
fi
