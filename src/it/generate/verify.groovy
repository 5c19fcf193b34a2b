def content = new File( basedir, 'target/update-site/content.xml' ).text
def root = ( content =~ /(?s)<unit [^>]*id="generate"[^>]*>.*?<\/unit>/ )[0]
assert root =~ /version="1\.0\.0\.\d{12}"/
assert root.contains( '<required>org.eclipse.equinox.p2.iu/org.apache.commons.lang3/[3.12.0,3.12.0]</required>' )
[ 'org.sonatype.p2.touchpoint', 'org.sonatype.p2.touchpoint.mixin.generic', 'org.sonatype.p2.touchpoint.mixin.jsw' ].each {
    assert root.contains( "<meta>org.eclipse.equinox.p2.iu/${it}/[1.0.0,1.0.0]</meta>" )
}
def lang = ( content =~ /(?s)<unit [^>]*id="org.apache.commons.lang3"[^>]*>.*?<\/unit>/ )[0]
assert lang.contains( '<provided>java.package/org.apache.commons.lang3/3.12.0</provided>' )
assert !lang.contains( '<required>' )
assert !content.contains( 'junit' )
assert content.contains( '<property name="org.sonatype.sisu.assembler.tags" value="it,demo"/>' )
def artifacts = new File( basedir, 'target/update-site/artifacts.xml' ).text
assert artifacts =~ /<artifact (?=[^>]*id="org.apache.commons.lang3")(?=[^>]*groupId="org.apache.commons")[^>]*>/
