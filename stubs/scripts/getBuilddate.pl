#!/usr/bin/perl
# Stand-in for the appliance's build date: the modification time of the installed
# /opt/CSM/release, in epoch seconds, with no newline.
use strict;
use warnings;

my $mtime = (stat '/opt/CSM/release')[9];
unless (defined $mtime) {
    print STDERR "getBuilddate.pl: /opt/CSM/release: $!\n";
    exit 1;
}
print $mtime;
exit 0;
