#!/usr/bin/perl
# Stand-in for the appliance's web server log rotation settings, kept in the stand-in state
# file "logrotate" (one log a line: path, then "rotate <n>", "size <n>" or "frequency <f>").
# --query prints the log's settings on one line (exit 4 when it has none); --remove drops
# them; --pidfile with --size or --frequency [--generations] sets them.
use strict;
use warnings;
use FindBin;
use lib $FindBin::Bin;
use CsmStandIn;
use Getopt::Long;

my ($log, $query, $remove, $pid, $size, $freq, $gens);
GetOptions('logfile=s' => \$log, 'query' => \$query, 'remove' => \$remove, 'pidfile=s' => \$pid,
    'size=i' => \$size, 'frequency=s' => \$freq, 'generations=i' => \$gens) or exit 2;
if (!defined $log || !($query || $remove || ($pid && (defined $size || defined $freq)))) {
    print STDERR "webhostlogrotate.pl: usage: --logfile <log> --query | --remove | --pidfile <pid> --size <n>|--frequency <f> [--generations <n>]\n";
    exit 2;
}
my %rot = map { split /\t/, $_, 2 } read_lines('logrotate');
if ($query) {
    exit 4 unless defined $rot{$log};
    print "$rot{$log}\n";
    exit 0;
}
delete $rot{$log};
if (!$remove) {
    $rot{$log} = join(' ', (defined $gens ? "rotate $gens" : ()),
        (defined $size ? "size $size" : "frequency $freq"));
}
write_lines('logrotate', map { "$_\t$rot{$_}" } sort keys %rot);
exit 0;
