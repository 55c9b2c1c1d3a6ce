#!/usr/bin/perl
# Stand-in for the appliance's web server log actions.
# "query <apachectl|adminctl> <LogType>": the server's root and its log directives of that type,
# read from its configuration under /opt/IBMHTTPServer/conf, as "@@ServerRoot <dir>" followed by
# one "@@<directive line>" each. "delete <path>": removes a log file under /opt/IBMHTTPServer/logs.
use strict;
use warnings;

my %conf = (apachectl => 'httpd.conf', adminctl => 'admin.conf');
my ($action, $arg, $type) = @ARGV;
if (($action // '') eq 'query' && defined $type && $conf{$arg}) {
    open(my $fh, '<', "/opt/IBMHTTPServer/conf/$conf{$arg}") or die "cannot read $conf{$arg}: $!\n";
    my ($root, @logs) = ('/opt/IBMHTTPServer');
    while (<$fh>) {
        s/^\s+|\s+$//g;
        $root = $1 if /^ServerRoot\s+"?([^"\s]+)"?/;
        push @logs, $_ if /^\Q$type\E\s/;
    }
    close($fh);
    print join('', map { "\@\@$_\n" } "ServerRoot $root", @logs);
    exit 0;
}
if (($action // '') eq 'delete' && defined $arg) {
    if ($arg !~ m{^/opt/IBMHTTPServer/logs/[^/]+$} || $arg =~ m{/\.\.?$}) {
        print STDERR "logaction.pl: not a web server log: $arg\n";
        exit 1;
    }
    unlink($arg) or do { print STDERR "logaction.pl: cannot delete $arg: $!\n"; exit 1; };
    exit 0;
}
print STDERR "logaction.pl: usage: query <server> <LogType> | delete <path>\n";
exit 2;
