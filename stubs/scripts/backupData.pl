#!/usr/bin/perl
# Stand-in for the backup of the Linux users' home data (/var/lib/csm-standin/home) to a server.
# No other machine is reached: each server is a folder /var/lib/csm-standin/servers/<host name>.
# A backup is a chain of GNU tar archives in the server's archive folder: a full one, then
# incrementals. It writes /backup/backup.log ending with "Final RC: <rc>".
# Return codes: 0 done, 77 nothing changed / no backup there, 71 server not reached,
# 72 archive not written, 73 incremental without a full backup.
use strict;
use warnings;
use FindBin;
use lib $FindBin::Bin;
use CsmStandIn;
use Getopt::Long;
use POSIX qw(strftime);

my %o;
GetOptions(\%o, 'status', 'backup', 'restore', 'type=s', 'protocol=s', 'svr_name=s', 'archive=s',
    'export_dir=s', 'userid=s',
    'password=s', 'admin=s') or exit 2;
my $lock = '/backup/.backupData.running';

if ($o{status}) {
    my $pid = 0;
    if (open(my $fh, '<', $lock)) { $pid = int(<$fh> || 0); }
    print $pid > 0 && kill(0, $pid) ? "running\n" : "idle\n";
    exit 0;
}
my $server = state_file("servers/" . ($o{svr_name} // ''));
my $dir = "$server/" . ($o{archive} // '');
my @chain = sort glob("$dir/home-*.tar.gz");

if ($o{restore}) {
    exit 71 unless -d $server;
    exit 77 unless @chain;
    for (@chain) {
        system('tar', '-xzf', $_, '-C', state_file('')) == 0 or exit 72;
    }
    print "restored $_\n" for @chain;
    exit 0;
}
die "backupData.pl: usage: --status | --backup ... | --restore ...\n" unless $o{backup};

system('mkdir', '-p', '/backup', state_file('home'));
open(my $log, '>', '/backup/backup.log') or die "backupData.pl: cannot write /backup/backup.log\n";
if (open(my $lk, ">", $lock)) { print $lk "$$\n"; close($lk); }
my $full = ($o{type} // '') eq 'full';
printf $log "Home data backup (%s) to %s:%s, started %s\n", $full ? 'full' : 'incremental',
    $o{svr_name} // '', $o{archive} // '', strftime('%Y-%m-%d %H:%M:%S', localtime);
my $rc = run();
print $log "Final RC: $rc\n";
close($log);
unlink $lock;
exit $rc;

sub run {
    return 71 unless -d $server;
    system('mkdir', '-p', $dir);
    if ($full) {
        unlink @chain, "$dir/home.snar";
        @chain = ();
    } elsif (!-f "$dir/home.snar") {
        print $log "No full backup found in $dir\n";
        return 73;
    }
    my $name = sprintf('%s/home-%02d-%s.tar.gz', $dir, scalar @chain, $full ? 'full' : 'incr');
    my @files = `tar -czvf '$name' --listed-incremental='$dir/home.snar' -C '${\ state_file('')}' home 2>&1`;
    return 72 if $?;
    print $log @files, "Archive: $name\n";
    return 0 if $full || grep { !m{/$} } @files;
    unlink $name;
    print $log "No file has changed since the last backup\n";
    return 77;
}
