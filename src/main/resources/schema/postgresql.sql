-- Schema of the APM tables for PostgreSQL.
create table if not exists zenterel_apm (
    apm_key varchar(100) not null primary key,
    apm_type varchar(30) not null,
    apm_time timestamp not null,
    apm_server varchar(64) not null,
    apm_url varchar(2000),
    apm_program varchar(500),
    apm_domethod varchar(200),
    apm_elapsed bigint,
    apm_use_ip varchar(64),
    apm_query_key varchar(200) default '',
    apm_query_name varchar(200),
    apm_query_params text,
    apm_query text,
    apm_msg text,
    apm_class varchar(500),
    apm_file varchar(500),
    apm_content text,
    apm_map text
);
create index if not exists zenterel_apm_idx on zenterel_apm (apm_server, apm_type, apm_time);

create table if not exists zenterel_apm_data (
    d1 varchar(64) not null,
    d2 bigint not null,
    d3 bigint not null default 0,
    d4 bigint not null default 0,
    d5 bigint not null default 0,
    d6 bigint not null default 0,
    d7 bigint not null default 0,
    d8 varchar(10) not null,
    d9 bigint not null default 0,
    d10 bigint not null default 0,
    d11 bigint not null default 0,
    d12 bigint not null default 0,
    d13 bigint not null default 0,
    d14 bigint not null default 0,
    d15 bigint not null default 0,
    d16 bigint not null default 0,
    d17 bigint not null default 0,
    d18 bigint not null default 0,
    d19 numeric(6,2) not null default 0,
    d20 numeric(6,2) not null default 0,
    d21 bigint not null default 0,
    d22 bigint not null default 0,
    d23 bigint not null default 0,
    d24 bigint not null default 0,
    d25 bigint not null default 0,
    d26 bigint not null default 0,
    d27 numeric(6,2) not null default 0,
    d28 bigint not null default 0,
    d29 bigint not null default 0,
    d30 bigint not null default 0,
    d31 bigint not null default 0,
    d32 bigint not null default 0,
    d33 numeric(6,2) not null default 0,
    d34 bigint not null default 0,
    d35 bigint not null default 0,
    d36 bigint not null default 0,
    d37 bigint not null default 0,
    d38 bigint not null default 0,
    d39 bigint not null default 0,
    d40 bigint not null default 0,
    primary key (d1, d8, d2)
);

-- Numbers 1 to 1000: the graphs join them to fill empty days and hours.
create table if not exists zenterel_copy (
    tnum integer not null primary key
);
insert into zenterel_copy (tnum) select generate_series(1, 1000) on conflict do nothing;
