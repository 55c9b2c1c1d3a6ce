# Stand-in for the appliance's status history: the snapshots that grabber.pl takes and
# directory.pl and the format*.pl scripts read, one folder per snapshot under the stand-in
# state's "history", named by its date and time joined with a dot (2026-12-17.12:27:10).
package CsmSnapshot;
use strict;
use warnings;
use Exporter 'import';
use Getopt::Long;
use CsmStandIn;
our @EXPORT = qw(snapshots open_snapshot);

# The snapshot names, newest first.
sub snapshots {
    opendir(my $dh, state_file('history')) or return ();
    my @names = sort { $b cmp $a } grep { !/^\./ } readdir($dh);
    closedir($dh);
    return @names;
}

# Reads "-f <name>" (and the options given) from the command line, "now" being the newest
# snapshot, prints the snapshot's time as the first line and returns a reader of its files.
# A name with no snapshot behind it is refused on stderr with rc 1.
sub open_snapshot {
    my ($script, %options) = @_;
    my $name;
    GetOptions('f=s' => \$name, %options) or exit 2;
    $name = (snapshots())[0] // '' if defined $name && $name eq 'now';
    unless (defined $name && $name =~ m{^[^/]+$} && $name !~ /^\.\.?$/ && -d state_file("history/$name")) {
        print STDERR "$script: no status snapshot named ", $name // '', "\n";
        exit 1;
    }
    (my $time = $name) =~ s/\./ /;
    print "$time\n";
    return sub { return read_lines("history/$name/$_[0]"); };
}

1;
