#!/usr/bin/perl
# Stand-in for the appliance's key database lister: prints the .kdb files in
# /opt/IBMHTTPServer/keys/ on one line, each followed by ':' (a.kdb:b.kdb:).
use strict;
use warnings;

opendir(my $dir, '/opt/IBMHTTPServer/keys') or exit 0;
print join('', map { "$_:" } sort grep { /\.kdb$/ && -f "/opt/IBMHTTPServer/keys/$_" } readdir $dir), "\n";
closedir $dir;
