#!/usr/bin/env bash
# Builds the fat jar when missing and starts the middleware with conf/config.json.
set -euo pipefail
cd "$(dirname "$0")/.."
JAR=target/mw-integration-1.0.0-SNAPSHOT-fat.jar
[ -f "$JAR" ] || mvn -B -q package -DskipTests
OPENS="--add-opens java.base/java.util=ALL-UNNAMED --add-opens java.base/sun.util.calendar=ALL-UNNAMED --add-opens java.base/java.lang=ALL-UNNAMED"
# The FHIR DSTU2 server stand-in with the sample data, in the background.
java -cp "$JAR" stubs.fhir.FhirServerStandIn 8091 stubs/fhir-sample.json &

exec java $OPENS -jar "$JAR" -conf conf/config.json
