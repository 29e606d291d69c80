#!/usr/bin/env bash
# Stops the parse-server that start.sh started, if it runs.
cd "$(dirname "$0")"
if [ -f data/server.pid ]; then
    kill "$(cat data/server.pid)" 2>/dev/null || true
    rm -f data/server.pid
fi
