#!/usr/bin/env bash
# The start: builds, then runs the app under Robolectric (see StartSession), reading Unity calls and
# touches from standard input. Its arguments go to the JVM, e.g. -Drobolectric.logging=stdout.
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -B -q -ntp test-compile dependency:build-classpath -Dmdep.includeScope=test -Dmdep.outputFile=target/classpath.txt >&2
exec java "$@" -Djava.library.path=target/native -Drobolectric.usePreinstrumentedJars=false \
    -cp "target/test-classes:target/classes:$(cat target/classpath.txt)" com.caldaria.kyooglo.StartSession
