#!/usr/bin/perl
# Stand-in for copying the configuration backup to or from another server. No other machine is
# reached: each server is a folder /var/lib/csm-standin/servers/<host name>.
use strict;
use warnings;
use FindBin;
use lib $FindBin::Bin;
use CsmStandIn;
use Getopt::Long;
use File::Copy;

my ($in, $out, $userid, $password, $host, $rdir, $rfile, $admin);
GetOptions('in' => \$in, 'out' => \$out, 'userid=s' => \$userid, 'password=s' => \$password,
    'hostname=s' => \$host, 'remote-directory=s' => \$rdir, 'remote-filename=s' => \$rfile,
    'admin=s' => \$admin) or exit 2;
my $dir = '/backup/config';
my $server = state_file("servers/$host");
die "copyBackupData.pl: cannot connect to $host\n" unless -d $server;
my $remote = "$server/$rdir/$rfile";
my ($local) = grep { -f } glob("$dir/*");

if ($out) {
    die "copyBackupData.pl: there is no configuration backup to copy\n" unless $local;
    system('mkdir', '-p', "$server/$rdir");
    copy($local, $remote) or die "copyBackupData.pl: cannot write $rdir/$rfile on $host\n";
    print "copied $local to $host:$rdir/$rfile\n";
} elsif ($in) {
    die "copyBackupData.pl: $rdir/$rfile not found on $host\n" unless -f $remote;
    system('mkdir', '-p', $dir);
    copy($remote, "$dir/$rfile.new") or die "copyBackupData.pl: cannot write $dir\n";
    unlink $local if $local;
    rename "$dir/$rfile.new", "$dir/$rfile";
    print "copied $host:$rdir/$rfile to $dir/$rfile\n";
} else {
    die "copyBackupData.pl: usage: --in|--out --hostname=H --remote-directory=D --remote-filename=F\n";
}
exit 0;
