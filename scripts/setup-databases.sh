#!/usr/bin/env bash
# Creates the database "zenterel" (user zenterel, password zenterel) with the APM tables on this
# machine's running MariaDB and PostgreSQL servers. Run it as root; running it again keeps the data.
set -euo pipefail
schema="$(cd "$(dirname "$0")/../src/main/resources/schema" && pwd)"

mariadb -u root <<'SQL'
create database if not exists zenterel;
create user if not exists 'zenterel'@'localhost' identified by 'zenterel';
create user if not exists 'zenterel'@'127.0.0.1' identified by 'zenterel';
grant all on zenterel.* to 'zenterel'@'localhost';
grant all on zenterel.* to 'zenterel'@'127.0.0.1';
SQL
mariadb -u zenterel -pzenterel -h 127.0.0.1 zenterel < "$schema/mariadb.sql"

as_postgres() { su postgres -c "$1"; }
if [ -z "$(as_postgres "psql -tAc \"select 1 from pg_roles where rolname='zenterel'\"")" ]; then
    as_postgres "psql -c \"create user zenterel password 'zenterel'\""
fi
if [ -z "$(as_postgres "psql -tAc \"select 1 from pg_database where datname='zenterel'\"")" ]; then
    as_postgres "createdb -O zenterel zenterel"
fi
PGPASSWORD=zenterel psql -q -h localhost -U zenterel zenterel -f "$schema/postgresql.sql"
