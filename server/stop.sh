#!/bin/bash
# Stops what server/start.sh started.
cd "$(dirname "$0")"
[ -f parse-server.pid ] && kill "$(cat parse-server.pid)" 2>/dev/null
rm -f parse-server.pid
DATA=/tmp/rrnk-story-server
[ -f $DATA/PG_VERSION ] && runuser -u postgres -- /usr/lib/postgresql/15/bin/pg_ctl -D $DATA -m fast -w stop >/dev/null
true
