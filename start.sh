#!/bin/sh
# Builds the MIDlet (target/melons.jar and target/melons.jad) and runs it in MicroEmulator 2.0.4 in a
# window; where no display exists, inside a virtual X server (xvfb-run, Debian package xvfb).
set -e
cd "$(dirname "$0")"
mvn -q -DskipTests package dependency:build-classpath -Dmdep.outputFile=target/emulator.classpath \
    -Dmdep.includeScope=test -Dmdep.excludeArtifactIds=bluecove,junit,hamcrest-core
CP=$(cat target/emulator.classpath)
if [ -n "$DISPLAY" ]; then
    exec java -cp "$CP" org.microemu.app.Main "$PWD/target/melons.jad"
fi
exec xvfb-run -a -s "-screen 0 1024x768x24" java -cp "$CP" org.microemu.app.Main "$PWD/target/melons.jad"
