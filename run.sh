#!/usr/bin/env bash
# Starts the stand-in server (stubs/) and then the program in MicroEmulator's window, pointed at it
# through the JVM's proxy settings. Usage: ./run.sh   (PORT=8888 by default; needs a display, e.g. Xvfb)
set -e
cd "$(dirname "$0")"
PORT=${PORT:-8888}
mvn -q -DskipTests package test-compile dependency:build-classpath -Dmdep.outputFile=target/cp.txt
rm -rf target/standin && mkdir -p target/standin target/files
java -Djava.awt.headless=true -cp target/test-classes stubs.StandIn --port "$PORT" --data stubs/data.json --dir target/standin &
SERVER=$!
trap 'kill $SERVER 2>/dev/null' EXIT
while [ ! -f target/standin/port ]; do sleep 0.5; done
java -Dfile.encoding=UTF-8 -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort="$PORT" -Dhttps.proxyHost=127.0.0.1 -Dhttps.proxyPort="$PORT" \
     -Djavax.net.ssl.trustStore=target/standin/truststore.jks \
     -cp "target/vk-client-2.32.jar:$(cat target/cp.txt)" org.microemu.app.Main \
     --appclassloader system --impl org.microemu.cldc.file.FileSystem com.vk.main.FBMidlet "$@"
