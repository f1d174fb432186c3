#!/usr/bin/env bash
# Builds the fat jar and starts the middleware with conf/config.json.
set -euo pipefail
cd "$(dirname "$0")/.."
JAR=target/mw-integration-1.0.0-SNAPSHOT-fat.jar
mvn -B -q package -DskipTests
# The admin shell's SSH host key (ShellManager reads mwkeystore.jks from the working directory).
[ -f mwkeystore.jks ] || keytool -genkeypair -alias mw -keyalg EC -groupname secp256r1 -dname CN=localhost \
  -validity 3650 -keystore mwkeystore.jks -storetype JKS -storepass KEYSTORE_PASSWORD -keypass KEYSTORE_PASSWORD
OPENS="--add-opens java.base/java.util=ALL-UNNAMED --add-opens java.base/sun.util.calendar=ALL-UNNAMED --add-opens java.base/java.lang=ALL-UNNAMED"
# The FHIR DSTU2 and EMR1 server stand-ins with their sample data, in the background.
java -cp "$JAR" stubs.fhir.FhirServerStandIn 8091 stubs/fhir-sample.json &
java -cp "$JAR" stubs.emr1.Emr1ServerStandIn 8092 stubs/emr1-sample.json &
exec java $OPENS -jar "$JAR" -conf conf/config.json
