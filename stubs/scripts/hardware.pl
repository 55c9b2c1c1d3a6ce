#!/usr/bin/perl
# Stand-in for the appliance's hardware list: this machine's real CPUs, memory and disks, plus the
# stand-in's spare disks and initialised-disk marks from the state file "disks" (lines
# "name blocks status"). Initialising a disk only changes that state file, never a real disk.
use strict;
use warnings;
use FindBin;
use lib $FindBin::Bin;
use CsmStandIn;
use Getopt::Long;

my ($list, $init, $admin);
GetOptions('list' => \$list, 'initialize_disk=s' => \$init, 'admin:s' => \$admin) or exit 2;

my (@names, %disks);
my $mounts = do { local (@ARGV, $/) = ('/proc/mounts'); <> } // '';
for my $dir (glob '/sys/block/*') {
    my $name = (split m{/}, $dir)[-1];
    next if $name =~ /^(loop|ram|zram|dm-)/;
    my $size = do { local (@ARGV) = ("$dir/size"); <> } // 0;
    next unless $size > 0;
    push @names, $name;
    $disks{$name} = [int($size / 2), $mounts =~ m{^/dev/\Q$name\E}m ? 'active' : 'inactive'];
}
for (read_lines('disks')) {
    my ($name, $blocks, $status) = split ' ';
    push @names, $name unless $disks{$name};
    $disks{$name} = [$blocks, $status];
}
sub save { write_lines('disks', map { "$_ @{$disks{$_}}" } @names); }

if ($list) {
    open(my $cpu, '<', '/proc/cpuinfo') or die "hardware.pl: /proc/cpuinfo: $!\n";
    print map { /^model name\s*:\s*(.*)/ ? "cpu: $1\n" : () } <$cpu>;
    open(my $mem, '<', '/proc/meminfo') or die "hardware.pl: /proc/meminfo: $!\n";
    print map { /^MemTotal:\s*(.*)/ ? "memory: $1\n" : () } <$mem>;
    print map { "disk: $_:$disks{$_}[0]:$disks{$_}[1]\n" } @names;
    my @busy = grep { $disks{$_}[1] eq 'initializing' } @names;
    if (@busy) { print STDERR "Disk @busy is being initialized.\n"; exit 2; }
} elsif (defined $init) {
    unless ($disks{$init} && $disks{$init}[1] eq 'inactive') { print STDERR "hardware.pl: $init is not a disk that can be initialized\n"; exit 4; }
    $disks{$init}[1] = 'initializing';
    save();
    sleep 2;
    $disks{$init}[1] = 'active';
    save();
} else {
    print STDERR "hardware.pl: usage: --list | --initialize_disk=DISK\n";
    exit 2;
}
exit 0;
