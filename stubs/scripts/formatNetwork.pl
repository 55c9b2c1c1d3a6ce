#!/usr/bin/perl
# Stand-in for the appliance's network status format: one snapshot's counters of one adapter,
# as its /proc/net/dev line (the name, then 16 counters) after the snapshot's time.
use strict;
use warnings;
use FindBin;
use lib $FindBin::Bin;
use CsmSnapshot;
use Getopt::Long;

my $adapter = '';
my $read = open_snapshot('formatNetwork.pl', 's=s' => \$adapter);
my ($line) = grep { /^\s*\Q$adapter\E:/ } $read->('netdev');
unless ($line) {
    print STDERR "formatNetwork.pl: the snapshot holds no adapter named $adapter\n";
    exit 1;
}
$line =~ s/^\s+//;
print "$line\n";
exit 0;
