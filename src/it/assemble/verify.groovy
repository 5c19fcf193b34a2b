assert new File( basedir, 'app/target/install/plugins/org.apache.commons.lang3_3.12.0.jar' ).isFile()
assert new File( basedir, 'app/target/update-sites/site/content.xml' ).isFile()
def recipe = new File( basedir, 'app/target/recipe.xml' ).text
assert recipe.contains( '<updateSite>org.example.it:site:1.0</updateSite>' )
assert recipe.contains( '<installableUnit>site</installableUnit>' )
assert recipe.contains( '<greeting>hello</greeting>' )
