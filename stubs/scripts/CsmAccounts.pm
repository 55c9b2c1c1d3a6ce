# Stand-in for the appliance system: the account records that the user and vendor administrator
# stand-in scripts share. Linux users are lines "name:uid:home:state:crypt:quota" in the
# stand-in state file "users", each with a home folder under /var/lib/csm-standin/home;
# vendor administrators are "id:crypt" lines of the password file the scripts are given.
package CsmAccounts;
use strict;
use warnings;
use Exporter 'import';
use CsmStandIn;
our @EXPORT = qw(read_users write_users find_user home_root hash_pw check_pw read_passwd write_passwd);

my @FIELDS = qw(name uid home state password quota);

sub read_users {
    return map { my %u; @u{@FIELDS} = split(/:/, $_, -1); \%u } read_lines('users');
}

sub write_users {
    write_lines('users', map { my $u = $_; join(':', map { $u->{$_} // '' } @FIELDS) } @_);
}

# The named user among those given, or undef; says so on stderr when asked to.
sub find_user {
    my ($name, @users) = @_;
    my ($u) = grep { $_->{name} eq ($name // '') } @users;
    print STDERR "The user " . ($name // '') . " does not exist.\n" unless $u;
    return $u;
}

sub home_root {
    my $dir = state_file('home');
    mkdir $dir unless -d $dir;
    return $dir;
}

sub hash_pw {
    my @c = ('a'..'z', 'A'..'Z', 0..9, '.', '/');
    return crypt($_[0], '$6$' . join('', map { $c[rand @c] } 1..8));
}

sub check_pw {
    my ($pw, $hash) = @_;
    return defined $hash && length($hash) > 2 && crypt($pw, $hash) eq $hash;
}

# The vendor administrators of a password file, as [id, crypt] pairs.
sub read_passwd {
    open(my $fh, '<', $_[0]) or return ();
    chomp(my @lines = <$fh>);
    close($fh);
    return map { [split(/:/, $_, 2)] } grep { /:/ } @lines;
}

sub write_passwd {
    my ($file, @admins) = @_;
    open(my $fh, '>', $file) or die "cannot write $file: $!\n";
    print $fh map { "$_->[0]:$_->[1]\n" } @admins;
    close($fh);
}

1;
