#!/usr/bin/env bash
# Starts the app (LauncherActivity under Robolectric, against the stand-in server) and hands it the
# commands read from standard input; see the README.
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -q test-compile dependency:build-classpath -Dmdep.outputFile=target/test-classpath.txt -Dmdep.includeScope=test >&2
exec java -Drobolectric.usePreinstrumentedJars=false -Xmx3g -Djdk.net.hosts.file=src/test/resources/hosts \
  -cp "target/test-classes:target/classes:$(cat target/test-classpath.txt)" \
  org.junit.runner.JUnitCore com.driver.jugnoopros.AppConsole
