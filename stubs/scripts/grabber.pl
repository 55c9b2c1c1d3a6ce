#!/usr/bin/perl
# Stand-in for the appliance's status grabber: takes a snapshot of this machine now (network
# counters, disk space, kernel counters, load, memory, processes) into the stand-in's history.
use strict;
use warnings;
use FindBin;
use lib $FindBin::Bin;
use CsmStandIn;
use Getopt::Long;
use POSIX 'strftime';

GetOptions() or exit 2;
my $name = strftime('%Y-%m-%d.%H:%M:%S', localtime);
mkdir state_file('history');
mkdir state_file("history/$name");

sub keep {
    my ($file, @lines) = @_;
    chomp @lines;
    write_lines("history/$name/$file", @lines);
}

sub proc {
    open(my $fh, '<', "/proc/$_[0]") or return ();
    return <$fh>;
}

keep('netdev', proc('net/dev'));
keep($_, proc($_)) for qw(stat vmstat loadavg meminfo);
keep('df', `df -P -k`);
keep('free', `free`);
keep('ps', `ps aux --cols 160`);
exit 0;
