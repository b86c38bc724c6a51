#!/usr/bin/env bash
# Builds the stand-in Paper server (stubs/, not the real thing) and the plugin, puts the plugin jar in
# run/plugins/ and starts the stand-in server in run/, reading console lines from standard input.
# JAVA_OPTS goes to java; the update check asks http://127.0.0.1:8000 unless it sets simpleauth.update-api.
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -q -B -f stubs/pom.xml install
mvn -q -B package -DskipTests
mkdir -p run/plugins
rm -f run/plugins/SimpleAuthReimagined-*.jar
cp target/SimpleAuthReimagined-*.jar run/plugins/
cd run
exec java -Dsimpleauth.update-api=http://127.0.0.1:8000 ${JAVA_OPTS:-} -cp "../stubs/target/classes:../stubs/target/lib/*" standin.StandInServer
