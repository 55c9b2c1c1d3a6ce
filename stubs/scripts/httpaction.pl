#!/usr/bin/perl
# Stand-in for the appliance's web server control (apachectl = production server, adminctl =
# admin server); their running state is kept in the stand-in state file "httpservers".
# Query: "--action=get <server> [<command>]" or "<server>": exit 0 running, 1 stopped.
# Action: "<server> start|stop|graceful [--admin=<id>]".
use strict;
use warnings;
use FindBin;
use lib $FindBin::Bin;
use CsmStandIn;
use Getopt::Long;

my ($action, $admin);
GetOptions('action=s' => \$action, 'admin=s' => \$admin) or exit 2;
my ($server, $cmd) = @ARGV;
if (!defined $server || $server !~ /^(apachectl|adminctl)$/) {
    print STDERR "httpaction.pl: usage: [--action=get] apachectl|adminctl [start|stop|graceful]\n";
    exit 2;
}
my $name = $server eq 'apachectl' ? 'httpd' : 'admin server';
my $state = read_props('httpservers');
my $running = ($state->{$server} // 'running') eq 'running';
if (!defined $cmd || ($action // '') eq 'get') {
    print "$name is ", ($running ? 'running' : 'stopped'), "\n";
    exit($running ? 0 : 1);
}
if ($cmd eq 'start') {
    print $running ? "$name already running\n" : "$name started\n";
    $state->{$server} = 'running';
} elsif ($cmd eq 'stop') {
    print $running ? "$name stopped\n" : "$name not running\n";
    $state->{$server} = 'stopped';
} elsif ($cmd eq 'graceful') {
    print $running ? "$name gracefully restarted\n" : "$name started\n";
    $state->{$server} = 'running';
} else {
    print STDERR "httpaction.pl: unknown command $cmd\n";
    exit 2;
}
write_props('httpservers', $state);
exit 0;
