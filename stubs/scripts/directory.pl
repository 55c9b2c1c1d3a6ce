#!/usr/bin/perl
# Stand-in for the appliance's status history list: the snapshots grabber.pl took, newest
# first, one a line as "date time"; with -a, only those holding that adapter's counters.
# -t (the title), -s (the page) and -c are taken and not used: every snapshot holds every kind.
use strict;
use warnings;
use FindBin;
use lib $FindBin::Bin;
use CsmStandIn;
use CsmSnapshot;
use Getopt::Long;

my ($title, $page, $count, $adapter);
GetOptions('t=s' => \$title, 's=s' => \$page, 'c=i' => \$count, 'a=s' => \$adapter) or exit 2;
for my $name (snapshots()) {
    next if defined $adapter && !grep { /^\s*\Q$adapter\E:/ } read_lines("history/$name/netdev");
    (my $time = $name) =~ s/\./ /;
    print "$time\n";
}
exit 0;
